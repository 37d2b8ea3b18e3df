// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): it holds who is signed in
// on this device. The stand-in sign-in screen (com.firebase.ui.auth.PhoneSignInActivity) signs a
// number in; AuthUI.signOut signs it out.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private volatile FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance(@NonNull FirebaseApp app) {
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** What a completed phone sign-in leaves: that number signed in, now. */
    @NonNull
    public FirebaseUser signInWithPhoneNumber(@NonNull String phoneNumber) {
        // Set at once, unlike Firebase, whose sign-ins run asynchronously and return a Task.
        currentUser = new FirebaseUser(phoneNumber, new FirebaseUserMetadata(System.currentTimeMillis()));
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
