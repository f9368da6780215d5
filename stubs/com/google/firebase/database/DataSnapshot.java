// Stand-in for the Firebase Realtime Database client's snapshot (com.google.firebase.database).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A copy of the value at a path, read into beans by {@link #getValue(Class)}.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The value mapped onto the given type; null when nothing is there.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        // A conversion failure surfaces as RuntimeException here, not as the real client's
        // DatabaseException.
        return (T) Beans.convert(value, type);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            node = FirebaseDatabase.child(node, key);
        }
        return new DataSnapshot(node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        Iterable<?> values = value instanceof Map ? ((Map<?, ?>) value).values()
                : value instanceof List ? (List<?>) value : new ArrayList<>();
        for (Object child : values) {
            if (child != null) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }
}
