// Stand-in for Cloud Firestore's Query: see FirebaseFirestore. Filters and orders the documents of
// its collection as Firestore does: equality and array-contains filters, ascending orderBy (which
// leaves out documents without the field), then document id order. get() answers through a gms
// Task completed on the main thread, failed when the read fails.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class Query {

    final FirebaseFirestore db;
    final String path;
    private final List<Predicate<Map<String, Object>>> filters;
    private final List<String> orders;

    Query(FirebaseFirestore db, String path, List<Predicate<Map<String, Object>>> filters, List<String> orders) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
    }

    private Query with(Predicate<Map<String, Object>> filter, String order) {
        List<Predicate<Map<String, Object>>> newFilters = new ArrayList<>(filters);
        List<String> newOrders = new ArrayList<>(orders);
        if (filter != null) {
            newFilters.add(filter);
        }
        if (order != null) {
            newOrders.add(order);
        }
        return new Query(db, path, newFilters, newOrders);
    }

    public Query whereEqualTo(String field, Object value) {
        return with(data -> data.containsKey(field) && same(data.get(field), value), null);
    }

    public Query whereArrayContains(String field, Object value) {
        return with(data -> data.get(field) instanceof List
                && ((List<?>) data.get(field)).stream().anyMatch(item -> same(item, value)), null);
    }

    public Query orderBy(String field) {
        // Fields stored as null are dropped here too, whereas Firestore keeps them and orders them
        // first.
        return with(data -> data.get(field) != null, field);
    }

    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(new QuerySnapshot(run()));
            } catch (RuntimeException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        Map<String, HashMap<String, Object>> collection = db.collections.get(path);
        if (collection != null) {
            for (Map.Entry<String, HashMap<String, Object>> document : collection.entrySet()) {
                if (filters.stream().allMatch(filter -> filter.test(document.getValue()))) {
                    documents.add(new QueryDocumentSnapshot(document.getKey(), document.getValue()));
                }
            }
        }
        Comparator<QueryDocumentSnapshot> order = (a, b) -> 0;
        for (String field : orders) {
            order = order.thenComparing((a, b) -> compare(a.data.get(field), b.data.get(field)));
        }
        documents.sort(order);
        return documents;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    /** Firestore's order across types: booleans, then numbers, then strings. */
    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean || a instanceof String) {
            // Java compares strings by UTF-16 unit and Firestore by UTF-8 bytes, so strings with
            // characters above U+FFFF may order differently.
            return ((Comparable<Object>) a).compareTo(b);
        }
        // Lists, maps and any other values all tie here, whereas Firestore orders them by type and
        // content.
        return 0;
    }

    private static int rank(Object value) {
        return value instanceof Boolean ? 0 : value instanceof Number ? 1 : value instanceof String ? 2 : 3;
    }
}
