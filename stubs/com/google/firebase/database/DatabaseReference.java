// Stand-in for the Firebase Realtime Database client's reference (com.google.firebase.database).
package com.google.firebase.database;

/**
 * A path in the in-memory tree.
 */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(path.isEmpty() ? key : path + "/" + key);
    }

    /**
     * Stores the value (a bean by its getters); null removes the path.
     */
    public void setValue(Object value) {
        FirebaseDatabase.getInstance().set(path, value);
    }

    /**
     * Called at once with the current value and again on every change at or below this path.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(path, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(path, listener);
    }

    /**
     * A copy of the raw value here, for the functions stand-in and tests (Map, List, String, Long, Double, Boolean or null).
     */
    public Object peek() {
        return FirebaseDatabase.getInstance().get(path);
    }
}
