// Stand-in for the Realtime Database's OnDisconnect (a server stand-in, see FirebaseDatabase): the
// server keeps these writes for the moment this client disconnects, which never comes here, so
// they are accepted and never run.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeValue() {
        return Tasks.forResult(null);
    }
}
