// Stand-in for Firebase Authentication's sign-in result (com.google.firebase.auth).
package com.google.firebase.auth;

/**
 * What a successful sign-in gives.
 */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
