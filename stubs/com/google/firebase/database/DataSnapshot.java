// Stand-in for the Realtime Database's DataSnapshot (a server stand-in, see FirebaseDatabase): an
// unchanging copy of one location's value.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderByChild;

    DataSnapshot(String key, Object value, String orderByChild) {
        this.key = key;
        this.value = value;
        this.orderByChild = orderByChild;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        // A plain cast, so another number type or a POJO type throws here, where Firebase
        // converts.
        return valueType.cast(value);
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        DataSnapshot snapshot = this;
        for (String key : FirebaseDatabase.split(new ArrayList<>(), path)) {
            Object child = snapshot.value instanceof Map ? ((Map<?, ?>) snapshot.value).get(key) : null;
            snapshot = new DataSnapshot(key, child, null);
        }
        return snapshot;
    }

    /** In key order, or by the ordering child's value: absent, then true/false, numbers, text. */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object childKey : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) childKey));
            }
        }
        if (orderByChild != null) {
            children.sort((a, b) -> compare(a.child(orderByChild).value, b.child(orderByChild).value));
        }
        return children;
    }

    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a == null) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        return value instanceof Number ? 2 : 3;
    }
}
