// Stand-in for the Facebook SDK's callback (com.facebook).
package com.facebook;

/**
 * The outcome of a Facebook login.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
