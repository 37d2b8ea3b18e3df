/*
 * Application class that creates the high-importance messages notification channel, turns on
 * database disk persistence and follows the whole process lifecycle to publish the signed-in
 * user's presence. When the app comes to the foreground it starts listening once per sign-in. From
 * then on, /users/<phone>/online is set to true while connected, and the server is told to remove
 * it and stamp lastSeen if the connection drops. Resume and pause flip the same two values. A
 * second listener on authTime/<phone> signs the user out when the stored sign-in time stops
 * matching this session. All of this state lives in static fields shared by the lifecycle
 * callbacks and the static methods.
 */
package io.lanlavia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import io.lanlavia.activities.MainActivity;
import io.lanlavia.utils.AppUtils;

import java.util.Objects;

public class LanlaVia extends MultiDexApplication implements DefaultLifecycleObserver {

    /**
     * Set in onStart. startListening dereferences it, so it must run after onStart has set it at
     * least once.
     */
    private static FirebaseDatabase database;
    private static DatabaseReference databaseReference;
    private static DatabaseReference lsReference;
    private static DatabaseReference connectedRef;
    private static DatabaseReference authTimeRef;
    private static ValueEventListener connectedListener;
    private static ValueEventListener authTimeListener;
    private static FirebaseUser user;
    /**
     * True while both listeners are registered; it stops a second startListening call from adding
     * duplicates.
     */
    private static boolean listening;
    /**
     * Cleared by signOut. While it is false, onStart does not restart listening even when a user
     * is signed in.
     */
    private static boolean listenable = true;


    /**
     * Channel id shared with the notification builder in the messaging service; it must match the
     * channel created in onCreate.
     */
    public static String NOTIFICATION_ID_MESSAGES = "messages";

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only on API 26 and later; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel, if new
            CharSequence name = "Messages";
            String description = getString(R.string.notification_channel_messages_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_ID_MESSAGES, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // Persistence must be enabled before any other use of the database instance, and
        // getInstance needs a default FirebaseApp, hence the check that one has been initialised.
        if (!FirebaseApp.getApps(this).isEmpty()) {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }
        // Registers for process-wide foreground and background events rather than per-activity
        // ones, so switching activities does not toggle presence.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // App is in foreground
        user = FirebaseAuth.getInstance().getCurrentUser();
        database = FirebaseDatabase.getInstance();
        // Both a signed-in user and a listenable state are required. After signOut this stays off
        // even if a user reappears.
        if (user != null && listenable) {
            startListening(getApplicationContext());
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // connectedRef is null until startListening has run, so resuming before sign-in writes
        // nothing. The one-shot read of .info/connected makes sure online is only set while the
        // client is actually connected.
        if (connectedRef != null) {
            connectedRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Boolean connected = snapshot.getValue(Boolean.class);
                    if (connected != null && connected) {
                        if (databaseReference != null)
                            databaseReference.setValue(true);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // On pause the online flag is removed and lastSeen gets the server's time, again only
        // while connected.
        if (connectedRef != null) {
            connectedRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Boolean connected = snapshot.getValue(Boolean.class);
                    if (connected != null && connected) {
                        if (databaseReference != null) {
                            databaseReference.removeValue();
                            lsReference.setValue(ServerValue.TIMESTAMP);
                        }

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    public static void startListening(Context context) {
        // Makes repeated calls from onStart harmless once the listeners are in place.
        if (listening) {
            return;
        }
        if (user == null) {
            user = FirebaseAuth.getInstance().getCurrentUser();
        }
        if (user != null) {
            databaseReference = database.getReference("/users/" + user.getPhoneNumber() + "/online");
            lsReference = database.getReference("/users/" + user.getPhoneNumber() + "/lastSeen");
            // A special location that reports whether this client is currently connected to the
            // database server.
            connectedRef = database.getReference(".info/connected");
            connectedListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Boolean connected = snapshot.getValue(Boolean.class);
                    if (connected != null && connected) {
                        // The disconnect actions are registered again on every reconnect before
                        // online is set to true. If the connection then drops, the server still
                        // clears online and stamps lastSeen.
                        databaseReference.onDisconnect().removeValue();
                        lsReference.onDisconnect().setValue(ServerValue.TIMESTAMP);
                        databaseReference.setValue(true);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };
            connectedRef.addValueEventListener(connectedListener);

            // Sign out when the stored sign-in time no longer matches this session
            authTimeRef = database.getReference("authTime").child(Objects.requireNonNull(user.getPhoneNumber()));
            authTimeListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A missing value or any mismatch signs out. For example, with a stored value
                    // of 1000 and a session time of 1000 nothing happens; if the stored value
                    // becomes 2000, the toast shows and signOut runs.
                    if (snapshot.getValue(Long.class) == null || !Objects.requireNonNull(snapshot.getValue(Long.class))
                            .equals(Objects.requireNonNull(user.getMetadata()).getLastSignInTimestamp())) {
                        Toast.makeText(context, context.getString(R.string.another_device_login_detect), Toast.LENGTH_SHORT).show();
                        signOut(context);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };
            authTimeRef.addValueEventListener(authTimeListener);
            // Only set once both listeners are attached; with no signed-in user the method leaves
            // everything unset.
            listening = true;
        }
    }

    /**
     * Stops listening, clears the preferences and signs out, then opens MainActivity on a new
     * task. Used by the forced sign-out above and by the Sign out setting.
     */
    public static void signOut(Context context) {
        // Turns listening off first so onStart cannot re-register, then removes presence and
        // listeners, and clears preferences before the auth sign-out. MainActivity starts only
        // once the sign-out completes; NEW_TASK is needed because the context may not be an
        // activity, and CLEAR_TASK drops the old back stack.
        LanlaVia.setListenable(false);
        LanlaVia.stopListening();
        AppUtils.clearSharedPreferences(context);
        AuthUI.getInstance().signOut(context)
                .addOnCompleteListener(task -> context.startActivity(new Intent(context, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
    }

    public static void stopListening() {
        // Acts only when all four references and listeners are set. It writes offline state and a
        // lastSeen timestamp, detaches both listeners, then nulls every reference so the next
        // startListening builds them again.
        if (connectedRef != null && authTimeRef != null && authTimeListener != null && connectedListener != null) {
            databaseReference.removeValue();
            lsReference.setValue(ServerValue.TIMESTAMP);
            connectedRef.removeEventListener(connectedListener);
            authTimeRef.removeEventListener(authTimeListener);
            listening = false;
            user = null;
            databaseReference = null;
            lsReference = null;
            connectedRef = null;
            authTimeRef = null;
            connectedListener = null;
            authTimeListener = null;
        }
    }

    public static void setListenable(boolean listenable) {
        LanlaVia.listenable = listenable;
    }
}
