// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): a small
// working in-memory JSON tree, seeded by standin.Seed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import standin.Seed;

/**
 * The database: one tree of maps, lists, strings, numbers and booleans. Value listeners are
 * called on the main looper.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Object root = new LinkedHashMap<String, Object>();
    private final List<Listen> listeners = new ArrayList<>();

    private static class Listen {
        final String path;
        final ValueEventListener listener;

        Listen(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            Seed.loadOnce();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /**
     * Replaces the whole tree and drops every listener (used by standin.Seed).
     */
    public synchronized void reset(Map<String, Object> tree) {
        root = tree == null ? new LinkedHashMap<String, Object>() : Beans.toTree(tree);
        listeners.clear();
    }

    static Object child(Object node, String key) {
        if (node instanceof Map) {
            return ((Map<?, ?>) node).get(key);
        }
        if (node instanceof List && key.matches("\\d+") && Integer.parseInt(key) < ((List<?>) node).size()) {
            return ((List<?>) node).get(Integer.parseInt(key));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void put(Object node, String key, Object value) {
        if (node instanceof Map) {
            if (value == null) {
                ((Map<String, Object>) node).remove(key);
            } else {
                ((Map<String, Object>) node).put(key, value);
            }
        } else {
            List<Object> list = (List<Object>) node;
            int index = Integer.parseInt(key);
            while (list.size() <= index) {
                list.add(null);
            }
            list.set(index, value);
        }
    }

    private static boolean within(String path, String inner) {
        return path.isEmpty() || inner.equals(path) || inner.startsWith(path + "/");
    }

    /**
     * A copy of the value at the path.
     */
    synchronized Object get(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = child(node, key);
            }
        }
        return Beans.toTree(node);
    }

    synchronized void set(String path, Object value) {
        List<Listen> touched = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Listen l : listeners) {
            if (within(l.path, path) || within(path, l.path)) {
                touched.add(l);
                before.add(get(l.path));
            }
        }
        Object tree = Beans.toTree(value);
        if (path.isEmpty()) {
            root = tree == null ? new LinkedHashMap<String, Object>() : tree;
        } else {
            String[] keys = path.split("/");
            Object node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = child(node, keys[i]);
                if (!(next instanceof Map) && !(next instanceof List)) {
                    next = new LinkedHashMap<String, Object>();
                    put(node, keys[i], next);
                }
                node = next;
            }
            put(node, keys[keys.length - 1], tree);
        }
        for (int i = 0; i < touched.size(); i++) {
            if (!Objects.equals(before.get(i), get(touched.get(i).path))) {
                deliver(touched.get(i), true);
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean lasting) {
        Listen l = new Listen(path, listener);
        if (lasting) {
            listeners.add(l);
        }
        deliver(l, lasting);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.removeIf(l -> l.listener == listener && l.path.equals(path));
    }

    /**
     * Replies are posted to the main looper, as Firebase does, but onCancelled is never called,
     * unlike Firebase, which calls it when the server refuses a read; this stub has no security
     * rules and no network.
     */
    private void deliver(final Listen l, final boolean lasting) {
        final DataSnapshot snapshot = new DataSnapshot(get(l.path));
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (lasting && !listeners.contains(l)) {
                    return;
                }
            }
            l.listener.onDataChange(snapshot);
        });
    }
}
