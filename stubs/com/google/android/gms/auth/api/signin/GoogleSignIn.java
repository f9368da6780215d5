// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Makes sign-in clients and reads the sign-in screen's answer: an answer is the seed's
 * google.com account, no answer (cancelled) fails.
 */
public class GoogleSignIn {
    /** Google sign-in's status code for a cancelled sign-in. */
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The options are ignored here, while the real method builds a client configured by them.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        // Any non-null intent succeeds here, while the real method reads the sign-in result
        // carried by the intent.
        return Tasks.forResult(new GoogleSignInAccount(FirebaseAuth.getInstance().getProviderToken("google.com")));
    }
}
