// Stand-in for the Facebook SDK's login result (com.facebook.login).
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * What a successful Facebook login gives.
 */
public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
