// Stand-in for Firebase Authentication's Google provider (com.google.firebase.auth).
package com.google.firebase.auth;

/**
 * Makes a credential from a Google ID token.
 */
public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
