// Stand-in for Cloud Storage for Firebase's StorageReference (a server stand-in, see
// FirebaseStorage): an object is a file, and its download URL is that file's Uri.
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    @NonNull
    public Task<Uri> getDownloadUrl() {
        if (file.isFile()) {
            return Tasks.forResult(Uri.fromFile(file));
        }
        return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location."));
    }
}
