// Stand-in for the Firebase Realtime Database client, which no registry here serves: one
// in-memory tree per process takes the place of the server.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The whole tree: nested maps of Strings, Longs, Doubles and Booleans. Never changed in place. */
    private Object root;

    private final List<Object[]> listeners = new ArrayList<>();

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(List<String> path) {
        return walk(root, path);
    }

    /** The node at path below node, or null where a part is missing. */
    static Object walk(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
        // Every listener at, above or below the path fires on each write, even when its data did
        // not change; the real client raises value events only on an actual change.
        for (Object[] registration : listeners) {
            List<?> at = (List<?>) registration[0];
            int shared = Math.min(at.size(), path.size());
            if (at.subList(0, shared).equals(path.subList(0, shared))) {
                fire(registration);
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener) {
        Object[] registration = {path, listener};
        listeners.add(registration);
        fire(registration);
    }

    /** Drops the listener added at path; events not yet delivered to it are dropped too. */
    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (Iterator<Object[]> it = listeners.iterator(); it.hasNext(); ) {
            Object[] registration = it.next();
            if (registration[0].equals(path) && registration[1] == listener) {
                it.remove();
            }
        }
    }

    private synchronized boolean registered(Object[] registration) {
        return listeners.contains(registration);
    }

    /** Posts the data at the registration's path as it is now to its listener on the main thread. */
    private void fire(final Object[] registration) {
        List<String> path = (List<String>) registration[0];
        final ValueEventListener listener = (ValueEventListener) registration[1];
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, read(path));
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (registered(registration)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    /** Returns a copy of node with value at path; emptied maps are dropped, as the server does. */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map
                ? new TreeMap<String, Object>((Map<String, Object>) node) : new TreeMap<String, Object>();
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Keys are not checked: the real client throws on a path holding ".", "#", "$", "[" or "]",
     * while this stub stores them.
     */
    static List<String> split(List<String> parent, String path) {
        List<String> result = new ArrayList<>(parent);
        for (String key : Arrays.asList(path.split("/"))) {
            if (!key.isEmpty()) {
                result.add(key);
            }
        }
        return result;
    }
}
