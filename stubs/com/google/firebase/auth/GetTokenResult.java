// Stand-in for Firebase Authentication's ID token result (com.google.firebase.auth).
package com.google.firebase.auth;

/**
 * The signed-in user's ID token.
 */
public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
