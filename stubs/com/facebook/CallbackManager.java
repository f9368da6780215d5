// Stand-in for the Facebook SDK's callback manager (com.facebook).
package com.facebook;

import android.content.Intent;

/**
 * Hands the result of the Facebook login screen on to the login manager's callback.
 */
public class CallbackManager {
    /** What the login manager registers to read the login screen's result. */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private Callback callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Ignores requestCode; the SDK dispatches by it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
