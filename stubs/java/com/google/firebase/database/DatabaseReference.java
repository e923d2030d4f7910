// Stand-in for the Realtime Database's DatabaseReference: see FirebaseDatabase. setValue stores a
// model as the map of its bean properties (getX and isX, without null values), as the real client
// does; setValue(null) and removeValue remove the node.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase db;
    final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /**
     * Unlike the real client, keys are not checked for the characters it rejects ('.', '#', '$',
     * '[' and ']').
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(db, childPath);
    }

    public Task<Void> setValue(Object value) {
        db.write(path, copy(value));
        // Returns an already completed task, whereas the real client's task completes only once
        // the server has the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    static Object copy(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Number) {
            return value instanceof Float ? (Object) ((Number) value).doubleValue() : (Object) ((Number) value).longValue();
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        HashMap<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
                }
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterCount() != 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                try {
                    Object property = method.invoke(value);
                    if (property != null) {
                        map.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), copy(property));
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot read " + name + " of " + value.getClass().getName(), e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }
}
