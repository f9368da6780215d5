// Stand-in for Firebase Authentication's Facebook provider (com.google.firebase.auth).
package com.google.firebase.auth;

/**
 * Makes a credential from a Facebook access token.
 */
public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
