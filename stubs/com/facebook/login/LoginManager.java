// Stand-in for the Facebook SDK's login manager (com.facebook.login).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Collection;

/**
 * Facebook login: starts the Facebook login screen for a result; RESULT_OK logs in the seed's
 * facebook.com account, any other result is a cancel. There is no Facebook session to end.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    /** The Facebook SDK's request code for its login screen. */
    private static final int LOGIN_REQUEST_CODE = 64206;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    String token = FirebaseAuth.getInstance().getProviderToken("facebook.com");
                    callback.onSuccess(new LoginResult(new AccessToken(token)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
    }

    /**
     * Empty here; the SDK's logOut clears the current access token and profile.
     */
    public void logOut() {
    }
}
