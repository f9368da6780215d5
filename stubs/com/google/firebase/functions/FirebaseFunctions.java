// Stand-in for Firebase Cloud Functions (com.google.firebase.functions): the app's back end,
// answering each callable with the reply that standin.Seed or a test gives for it.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

import standin.Seed;

/**
 * Callables by name; a name with no reply fails as an unknown function does.
 */
public class FirebaseFunctions {
    private static FirebaseFunctions instance;

    private final Map<String, Object> replies = new HashMap<>();
    private String lastCallName = null;
    private Object lastCallData = null;

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) {
            instance = new FirebaseFunctions();
            Seed.loadOnce();
        }
        return instance;
    }

    /**
     * Replaces all replies and forgets the last call (used by standin.Seed).
     */
    public synchronized void reset(Map<String, Object> replies) {
        this.replies.clear();
        if (replies != null) {
            this.replies.putAll(replies);
        }
        lastCallName = null;
        lastCallData = null;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    synchronized Task<HttpsCallableResult> call(String name, Object data) {
        lastCallName = name;
        lastCallData = data;
        Object reply = replies.get(name);
        if (reply == null) {
            return Tasks.forException(new Exception("NOT_FOUND: no function named " + name));
        }
        return Tasks.forResult(new HttpsCallableResult(reply));
    }

    /**
     * Test-only: the reply for a callable; null removes it, so calls to it fail.
     */
    public synchronized void setReply(String name, Map<String, Object> reply) {
        if (reply == null) {
            replies.remove(name);
        } else {
            replies.put(name, reply);
        }
    }

    /** Test-only. */
    public synchronized String getLastCallName() {
        return lastCallName;
    }

    /** Test-only: the data the app passed to the last call. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> getLastCallData() {
        return (Map<String, Object>) lastCallData;
    }
}
