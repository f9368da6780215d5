// Stand-in for the Facebook SDK's login manager (com.facebook.login).
package com.facebook.login;

/**
 * Facebook sign-out; there is no Facebook session to end here.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
