package io.lanlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import io.lanlavia.activities.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppHost {
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void startService() {
        signIn();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a push as the host does, off the main thread. */
    private void push(String withPhone, String message, long time) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("withPhone", withPhone);
        data.put("message", message);
        data.put("time", String.valueOf(time));
        // get() waits for the service and rethrows what it threw. idle(1000) then runs anything it
        // posted back to the main looper.
        Executors.newSingleThreadExecutor().submit(() -> service.onMessageReceived(new RemoteMessage(data))).get();
        idle(1000);
    }

    private Notification notification(String phone) {
        // Each partner's notification id is kept in the "notification_id" preferences; 0 if none
        // is stored.
        int id = app.getSharedPreferences("notification_id", Context.MODE_PRIVATE).getInt(phone, 0);
        return notifications.getNotification(id);
    }

    private static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void newTokenIsSaved() {
        service.onNewToken("token-1");
        idle(0);
        assertEquals("token-1", get("users/" + ME + "/token"));
    }

    @Test
    public void aMessageIsShownUnderTheContactsNameAndAnEmptyOneRemovesIt() throws Exception {
        set("contacts/" + ME + "/" + PARTNER, "Alice");
        push(PARTNER, "hello", 1000L);
        assertEquals("Alice", text(notification(PARTNER), Notification.EXTRA_TITLE));
        assertEquals("hello", text(notification(PARTNER), Notification.EXTRA_TEXT));

        // An empty message clears the partner's notification instead of showing one.
        push(PARTNER, "", 2000L);
        assertEquals(0, notifications.size());
    }

    @Test
    public void aMessageOlderThanTheLastShownIsSkipped() throws Exception {
        push(PARTNER, "newer", 2000L);
        // Time 1000 is before the 2000 already shown, so this push must not replace the text.
        push(PARTNER, "older", 1000L);
        assertEquals("newer", text(notification(PARTNER), Notification.EXTRA_TEXT));
    }

    @Test
    public void eachPartnersNotificationOpensItsOwnChat() throws Exception {
        push(PARTNER, "from partner", 1000L);
        // A new notification's id is the current second: the second partner's comes a second later.
        Thread.sleep(1000);
        push(OTHER, "from other", 1000L);
        // Each contentIntent carries its own phone extra; with equal ids the second notification
        // would replace the first.
        assertEquals(PARTNER, shadowOf(notification(PARTNER).contentIntent).getSavedIntent().getStringExtra("phone"));
        assertEquals(OTHER, shadowOf(notification(OTHER).contentIntent).getSavedIntent().getStringExtra("phone"));
    }

    @Test
    public void openingTheChatRemovesItsNotificationAndNoneIsShownWhileItIsOnScreen() throws Exception {
        push(PARTNER, "hello", 1000L);
        assertEquals(1, notifications.size());
        launch(ChatActivity.class, intent(ChatActivity.class).putExtra("phone", PARTNER));
        assertEquals(0, notifications.size());

        push(PARTNER, "still typing", 2000L);
        assertEquals(0, notifications.size());
        // Nothing is found under the partner's stored id either.
        assertNull(notification(PARTNER));
    }
}
