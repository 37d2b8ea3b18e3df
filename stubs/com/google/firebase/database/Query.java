// Stand-in for the Realtime Database's Query (a server stand-in, see FirebaseDatabase): a location
// to listen to, with its children optionally ordered by one child's value.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;

    Query(FirebaseDatabase database, List<String> path, String orderByChild) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
    }

    @NonNull
    public Query orderByChild(@NonNull String child) {
        // A second orderBy call replaces the first here; the SDK throws.
        return new Query(database, path, child);
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        database.addValueEventListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        database.addListenerForSingleValueEvent(this, listener);
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        database.removeEventListener(this, listener);
    }

    /** Accepted: every location is always in memory here. */
    public void keepSynced(boolean keepSynced) {
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value, orderByChild);
    }
}
