// Stand-in for Firebase Authentication's FirebaseUserMetadata (a sign-in service, not rebuilt).
package com.google.firebase.auth;

public class FirebaseUserMetadata {
    private final long lastSignInTimestamp;

    FirebaseUserMetadata(long lastSignInTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
    }

    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }
}
