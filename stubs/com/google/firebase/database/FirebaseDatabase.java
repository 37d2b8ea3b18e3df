// Stand-in for the Firebase Realtime Database (a server stand-in): one in-memory JSON tree for the
// process, safe across threads. A node is a Map of children, a String, Long, Double or Boolean;
// writing null or an empty map removes it. A value listener gets the current value when added and
// afterwards only when that value really changed; callbacks run on the main thread, as the real
// SDK's do. ".info/connected" reads true.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final List<String> CONNECTED = Arrays.asList(".info", "connected");
    private static FirebaseDatabase instance;
    private final FirebaseApp app;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    /** The tree; written copy-on-write, so a node once read never changes. */
    private Object root;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance(@NonNull FirebaseApp app) {
        // Asking for another app replaces the one instance and its tree; the SDK keeps one
        // database per app.
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    /** Accepted: the in-memory tree is all the persistence there is. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(this, split(Collections.emptyList(), path));
    }

    static List<String> split(List<String> parent, String path) {
        List<String> result = new ArrayList<>(parent);
        // Keys with . # $ [ or ] are kept here; the SDK throws.
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                result.add(part);
            }
        }
        return result;
    }

    synchronized Object read(List<String> path) {
        if (path.equals(CONNECTED)) {
            return Boolean.TRUE;
        }
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void write(List<String> path, Object value) {
        root = with(root, path, 0, normalize(value));
        for (Registration registration : registrations) {
            Object now = read(registration.query.path);
            if (!Objects.equals(now, registration.last)) {
                registration.last = now;
                post(registration, registration.query.snapshot(now));
            }
        }
    }

    synchronized void addValueEventListener(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        registration.last = read(query.path);
        registrations.add(registration);
        post(registration, query.snapshot(registration.last));
    }

    synchronized void addListenerForSingleValueEvent(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = query.snapshot(read(query.path));
        mainThread.post(() -> listener.onDataChange(snapshot));
    }

    synchronized void removeEventListener(Query query, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private void post(Registration registration, DataSnapshot snapshot) {
        mainThread.post(() -> {
            if (registration.active) {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> children = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        String key = path.get(index);
        Object child = with(children.get(key), path, index + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : Collections.unmodifiableMap(children);
    }

    /** Numbers become Long or Double, ServerValue.TIMESTAMP the current time, empty maps null. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.equals(ServerValue.TIMESTAMP)) {
                return System.currentTimeMillis();
            }
            Map<String, Object> children = new TreeMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    children.put(String.valueOf(entry.getKey()), child);
                }
            }
            return children.isEmpty() ? null : Collections.unmodifiableMap(children);
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // Other objects are stored as given; the SDK would turn a bean or list into child nodes.
        return value;
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
