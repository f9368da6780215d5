// Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

/**
 * The signed-in Google account's ID token.
 */
public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
