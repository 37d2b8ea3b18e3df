// Stand-in for Cloud Storage for Firebase (a server stand-in): the bucket is the folder storage/ in
// the app's files dir, so the object at profile/{phone}/profile.jpg is the file
// {files dir}/storage/profile/{phone}/profile.jpg.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    @NonNull
    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    @NonNull
    public StorageReference getReference(@NonNull String location) {
        return new StorageReference(new File(new File(app.getApplicationContext().getFilesDir(), "storage"), location));
    }
}
