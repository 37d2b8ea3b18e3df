// Stand-in for Firebase Authentication's FirebaseUser (a sign-in service, not rebuilt): a user
// signed in with a phone number.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class FirebaseUser {
    private final String phoneNumber;
    private final FirebaseUserMetadata metadata;

    FirebaseUser(String phoneNumber, FirebaseUserMetadata metadata) {
        this.phoneNumber = phoneNumber;
        this.metadata = metadata;
    }

    @Nullable
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Nullable
    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }
}
