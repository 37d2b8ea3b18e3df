// Stand-in for the Realtime Database's DatabaseReference (a server stand-in, see FirebaseDatabase).
// Writes land in the tree at once; their tasks are complete.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    @NonNull
    public DatabaseReference child(@NonNull String path) {
        // Keys with . # $ [ or ] pass here; the SDK throws.
        return new DatabaseReference(database, FirebaseDatabase.split(this.path, path));
    }

    @NonNull
    public DatabaseReference getRoot() {
        return new DatabaseReference(database, Collections.emptyList());
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    @NonNull
    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }
}
