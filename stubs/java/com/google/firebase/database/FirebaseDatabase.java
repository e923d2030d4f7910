// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: one in-process tree of maps shared by the whole app. Values are written and
// removed by path, and value listeners hear of every change at, above or below their path, on the
// main thread, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final HashMap<String, Object> root = new HashMap<>();
    private final List<Map.Entry<ValueEventListener, DatabaseReference>> listeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            // Unlike the real database, a non-map value written at the root is dropped, leaving
            // the root empty.
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
        } else {
            HashMap<String, Object> node = root;
            List<HashMap<String, Object>> parents = new ArrayList<>();
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(node);
                if (!(node.get(key) instanceof HashMap)) {
                    if (value == null) {
                        return;
                    }
                    node.put(key, new HashMap<String, Object>());
                }
                node = (HashMap<String, Object>) node.get(key);
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                node.remove(last);
                // Like the real database, a node left without children is gone.
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            } else {
                node.put(last, value);
            }
        }
        // Every listener whose path shares a prefix with the written path hears of each write,
        // even one that changes nothing there, whereas the real client raises value events only
        // when its data changes.
        for (Map.Entry<ValueEventListener, DatabaseReference> listener : listeners) {
            List<String> listened = listener.getValue().path;
            int common = Math.min(listened.size(), path.size());
            if (listened.subList(0, common).equals(path.subList(0, common))) {
                deliver(listener.getValue(), listener.getKey());
            }
        }
    }

    synchronized void listen(DatabaseReference reference, ValueEventListener listener) {
        listeners.add(new AbstractMap.SimpleEntry<>(listener, reference));
        deliver(reference, listener);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.removeIf(entry -> entry.getKey() == listener);
    }

    private void deliver(DatabaseReference reference, ValueEventListener listener) {
        Object value = root;
        for (String key : reference.path) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        DataSnapshot snapshot = new DataSnapshot(DatabaseReference.copy(value));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
