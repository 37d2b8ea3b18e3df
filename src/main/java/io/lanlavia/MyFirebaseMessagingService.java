/*
 * Handles Firebase Cloud Messaging token refreshes and incoming pushes for the signed-in user, who
 * is identified by phone number. A new token is written under /users/<phone>/token, and each event
 * keeps messages/<phone> synced locally. An incoming message is dropped if it is older than the
 * last one shown for that partner. Otherwise it becomes a notification when the app is in the
 * background or the user is not in that partner's chat. sendNotification keeps one notification id
 * per partner in preferences, so later messages replace the same notification and an empty message
 * cancels it. The title is later swapped for the saved contact name.
 */
package io.lanlavia;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.lanlavia.activities.ChatActivity;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Reassigned on each token or message event for the current user; keepSynced keeps that user's
     * messages cached and up to date even with no listener attached.
     */
    private static DatabaseReference mainRef;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // If the user is logged in
        if (firebaseUser != null) {
            String phone = firebaseUser.getPhoneNumber();

            // If the phone number is not null
            if (phone != null) {

                // Saving the new token to the firebase database, at the user who logged in
                DatabaseReference tokenRef = FirebaseDatabase.getInstance().getReference("/users/" + phone + "/token");
                tokenRef.setValue(token);
                // Syncing starts here as well as on message arrival, so a fresh token also brings
                // the message tree into the local cache.
                mainRef = FirebaseDatabase.getInstance().getReference("messages").child(phone);
                mainRef.keepSynced(true);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // If the user is logged in
        if (firebaseUser != null) {
            String phone = firebaseUser.getPhoneNumber();

            // If the phone number is not null
            if (phone != null) {
                mainRef = FirebaseDatabase.getInstance().getReference("messages").child(phone);
                mainRef.keepSynced(true);
            }
        }

        super.onMessageReceived(remoteMessage);

        // The last time shown for this partner, stored under the "withPhone" number by
        // sendNotification and ChatActivity. When no time has been saved, the value is 0 and the
        // filter below is skipped.
        long lastTime = getApplicationContext().getSharedPreferences("msg_time", MODE_PRIVATE).getLong(remoteMessage.getData().get("withPhone"), 0);
        // The time is sent as a decimal string and parseLong throws on anything else. With a
        // stored lastTime of 1700, a time of 1650 is dropped, while 1700 or 1750 goes on.
        String time = remoteMessage.getData().get("time");

        // Ignore messages older than the last one already shown
        if (lastTime != 0 && time != null && Long.parseLong(time) < lastTime) return;

        // The null check on withPhone is reached only when the app is in the foreground. There, a
        // message from the partner whose chat is open, per ChatActivity.currentChatter, raises no
        // notification.
        if (isAppIsInBackground(getApplicationContext()) ||
                !Objects.requireNonNull(remoteMessage.getData().get("withPhone")).equals(ChatActivity.currentChatter)) {
            sendNotification(remoteMessage);
        }
    }

    public void sendNotification(RemoteMessage remoteMessage) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String withPhone = remoteMessage.getData().get("withPhone");
        SharedPreferences notificationIDPreference = getApplicationContext().getSharedPreferences("notification_id", MODE_PRIVATE);
        // Zero means no notification is stored for this partner yet; a new id is made further
        // down.
        int notificationID = notificationIDPreference.getInt(withPhone, 0);
        // Stays true only when an id was already stored, so the cancel branch only targets a
        // notification posted earlier.
        boolean isExist = true;

        Intent chatActivity = new Intent(this, ChatActivity.class);
        chatActivity.putExtra("phone", withPhone);
        chatActivity.putExtra("new", true);

        // Each partner has its own request code, so FLAG_UPDATE_CURRENT only updates that
        // partner's PendingIntent and tapping a notification opens its own chat.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Objects.hashCode(withPhone), chatActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, LanlaVia.NOTIFICATION_ID_MESSAGES)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentTitle(withPhone)
                .setContentText(remoteMessage.getData().get("message"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("message")));
        // DEFAULT_ALL applies the default sound, vibration and lights. Together with
        // setOnlyAlertOnce, updates to an existing notification do not alert again.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

        Bitmap plainSavedBitmap = null;
        try {
            // submit().get() blocks until the circle-cropped bitmap is ready, which Glide only
            // allows off the main thread. The default picture is set first as a fallback large
            // icon.
            plainSavedBitmap = GlideApp.with(getApplicationContext()).asBitmap().load(R.drawable.profile_default).apply(RequestOptions.circleCropTransform()).submit().get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        if (plainSavedBitmap != null) {
            if (!plainSavedBitmap.isRecycled()) {
                notificationBuilder.setLargeIcon(plainSavedBitmap);
            }
        }

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("dp_thumb", MODE_PRIVATE);
        // Thumbnail URIs are stored under profile_ plus the partner's number. An empty string
        // means none is saved, and the default icon stays.
        String thumbnailUri = sharedPreferences.getString("profile_" + withPhone, "");
        Bitmap savedBitmap = null;
        if (!Objects.equals(thumbnailUri, "")) {
            try {
                savedBitmap = GlideApp.with(getApplicationContext()).asBitmap().load(Uri.parse(thumbnailUri)).apply(RequestOptions.circleCropTransform()).submit().get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            if (savedBitmap != null) {
                if (!savedBitmap.isRecycled()) {
                    // Overrides the default icon only when the saved thumbnail actually loaded.
                    notificationBuilder.setLargeIcon(savedBitmap);
                }
            }
        }

        if (notificationID == 0) {
            isExist = false;
            // Uses the current time in seconds, reduced modulo Integer.MAX_VALUE so it fits an
            // int. For example, 1,700,000,000,123 ms gives 1,700,000,000, which is below
            // 2,147,483,647 and stays unchanged. The id is saved so this partner's later messages
            // replace the same notification.
            notificationID = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
            SharedPreferences.Editor notificationID_EDITOR = getApplicationContext().getSharedPreferences("notification_id", MODE_PRIVATE).edit();
            notificationID_EDITOR.putInt(withPhone, notificationID);
            notificationID_EDITOR.apply();
        }

        // A non-empty message posts or updates the notification. A missing or empty message
        // forgets the partner's id and cancels any notification it had.
        if (remoteMessage.getData().get("message") != null && !Objects.requireNonNull(remoteMessage.getData().get("message")).isEmpty()) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (notificationManager != null && firebaseUser != null) {
                // Shown first with the phone number as title. The posted main-thread lookup below
                // may later reissue the same id with the contact's saved name.
                notificationManager.notify(notificationID, notificationBuilder.build());
                int finalNotificationID = notificationID;
                // Replace the phone number in the title with the saved contact name, if any
                new Handler(Looper.getMainLooper()).post(() -> FirebaseDatabase.getInstance().getReference("/contacts/" + firebaseUser.getPhoneNumber() + "/" + withPhone).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            String name = snapshot.getValue(String.class);
                            if (name != null && !name.equals("")) {
                                notificationBuilder.setContentTitle(name);
                                notificationManager.notify(finalNotificationID, notificationBuilder.build());
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                }));
            }

            SharedPreferences msgTime_preferences = getApplicationContext().getSharedPreferences("msg_time", MODE_PRIVATE);
            SharedPreferences.Editor msgTime_EDITOR = msgTime_preferences.edit();
            // The time is recorded even when nothing was posted because the manager or user was
            // null. The null check throws if the push had a message but no time.
            msgTime_EDITOR.putLong(withPhone, Long.parseLong(Objects.requireNonNull(remoteMessage.getData().get("time"))));
            msgTime_EDITOR.apply();
        } else {
            SharedPreferences.Editor preferencesEditor = getApplicationContext().getSharedPreferences("notification_id", MODE_PRIVATE).edit();
            preferencesEditor.remove(withPhone);
            preferencesEditor.apply();

            // A freshly generated id was never posted, so only a stored id is cancelled.
            if (isExist) {
                if (notificationManager != null) {
                    notificationManager.cancel(notificationID);
                }
            }
        }
    }


    /**
     * On API levels above KITKAT_WATCH it looks for a running process at foreground importance
     * whose package list includes this app. On older levels it checks whether the top activity of
     * the most recent task belongs to this app. It reports background unless one of these matches.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = Objects.requireNonNull(am).getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = Objects.requireNonNull(am).getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }
}
