// Stand-in for the Facebook SDK's access token (com.facebook).
package com.facebook;

/**
 * The token a Facebook login gives.
 */
public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
