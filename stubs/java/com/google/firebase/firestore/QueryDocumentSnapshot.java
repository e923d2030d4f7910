// Stand-in for Cloud Firestore's QueryDocumentSnapshot: see FirebaseFirestore. toObject fills a
// model by its field names, skips fields the model lacks and narrows whole numbers to the field's
// type, as Firestore's mapper does.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryDocumentSnapshot {

    private final String id;
    final HashMap<String, Object> data;

    QueryDocumentSnapshot(String id, HashMap<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** A copy, as each Firestore snapshot is: callers may change it freely. */
    public Map<String, Object> getData() {
        return (HashMap<String, Object>) copy(data);
    }

    public <T> T toObject(Class<T> valueType) {
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // Fields are matched by their Java name only; Firestore's @PropertyName and
                // @Exclude annotations are not honoured here.
                Field field = findField(valueType, entry.getKey());
                if (field == null || entry.getValue() == null) {
                    continue;
                }
                Object value = copy(entry.getValue());
                Class<?> type = field.getType();
                // Only int and double targets are narrowed; a number bound for a long field is set
                // as it is, where Firestore converts it.
                if (value instanceof Number && (type == Integer.class || type == int.class)) {
                    value = ((Number) value).intValue();
                } else if (value instanceof Number && (type == Double.class || type == double.class)) {
                    value = ((Number) value).doubleValue();
                }
                field.setAccessible(true);
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("Could not deserialize document " + id + " to " + valueType.getName(), e);
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }
}
