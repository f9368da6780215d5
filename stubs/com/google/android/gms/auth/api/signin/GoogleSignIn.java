// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Makes sign-in clients.
 */
public class GoogleSignIn {
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
