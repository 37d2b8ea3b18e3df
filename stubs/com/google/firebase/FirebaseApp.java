// Stand-in for Firebase's FirebaseApp: no registry serves com.google.firebase. It is the default
// app of this process, under which the other stand-ins keep their state.
package com.google.firebase;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns the default app, made on the first call. A host that creates a new Application
     * starts a new process, so that Application gets a new app with fresh state.
     */
    public static synchronized FirebaseApp initializeApp(@NonNull Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.applicationContext != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public static synchronized List<FirebaseApp> getApps(@NonNull Context context) {
        // Unlike Firebase, an app made for another Application context counts as none here.
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            return Collections.emptyList();
        }
        return Collections.singletonList(instance);
    }

    @NonNull
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    @NonNull
    public Context getApplicationContext() {
        return applicationContext;
    }
}
