// Stand-in for FirebaseUI's AuthUI (a sign-in service, not rebuilt): its sign-in intent opens the
// stand-in screen PhoneSignInActivity, which offers phone sign-in only; signOut signs the current
// user out of the FirebaseAuth stand-in.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    @NonNull
    public static AuthUI getInstance() {
        return INSTANCE;
    }

    @NonNull
    public Task<Void> signOut(@NonNull Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    @NonNull
    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        @NonNull
        public SignInIntentBuilder setAvailableProviders(@NonNull List<IdpConfig> providers) {
            // The providers are ignored here, unlike FirebaseUI, which offers only those given.
            return this;
        }

        @NonNull
        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), PhoneSignInActivity.class);
        }
    }

    public static class IdpConfig {
        public static class PhoneBuilder {
            @NonNull
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
