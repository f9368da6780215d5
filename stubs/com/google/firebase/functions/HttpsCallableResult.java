// Stand-in for Firebase Cloud Functions' call result (com.google.firebase.functions).
package com.google.firebase.functions;

/**
 * The reply of a callable (a Map).
 */
public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
