package io.lanlavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import io.lanlavia.AppHost;
import io.lanlavia.LanlaVia;
import io.lanlavia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHost {

    @Test
    public void startSignsInAndAnotherDevicesSignInSignsOut() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked before any activity starts, so the channel must come from app start-up.
        assertNotNull(notifications.getNotificationChannel(LanlaVia.NOTIFICATION_ID_MESSAGES));

        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        // With nobody signed in, launching must start the sign-in screen.
        Intent signInIntent = nextStarted();
        assertEquals(PhoneSignInActivity.class.getName(), signInIntent.getComponent().getClassName());
        PhoneSignInActivity signIn = launch(PhoneSignInActivity.class, signInIntent);
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(ME);
        tap(signIn, "Sign in");
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Robolectric does not run the started screen or return its result, so the result is
        // handed to MainActivity here.
        shadowOf(main).receiveResult(signInIntent, Activity.RESULT_OK, null);
        idle(0);

        long signInTime = FirebaseAuth.getInstance().getCurrentUser().getMetadata().getLastSignInTimestamp();
        // authTime must hold this sign-in's own timestamp; a later value there is read as another
        // device signing in.
        assertEquals(signInTime, get("authTime/" + ME));
        assertEquals(ME, get("users/" + ME + "/displayName"));
        assertNotNull(((RecyclerView) main.findViewById(R.id.list)).getAdapter());
        assertNull(ShadowToast.getLatestToast());

        // A draft that proves signing out clears the chat preferences.
        app.getSharedPreferences("chat", Context.MODE_PRIVATE).edit().putString(PARTNER, "draft").commit();
        set("authTime/" + ME, signInTime + 1);
        idle(0);
        assertEquals(app.getString(R.string.another_device_login_detect), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(app.getSharedPreferences("chat", Context.MODE_PRIVATE).getAll().isEmpty());
        // After signing out, MainActivity restarts itself so sign-in is asked again.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cancelledSignInCloses() {
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        // A cancelled sign-in ends the activity instead of asking again.
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatListShowsNewestFirstUnreadInBoldAndOpensChatsAndProfiles() {
        signIn();
        // OTHER's message is older and read, PARTNER's newer and unread, so newest first puts
        // PARTNER in row 0 and only row 0 is bold.
        receive(OTHER, "older text", 1000L, true);
        receive(PARTNER, "newer text", 2000L, false);
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));

        RecyclerView list = main.findViewById(R.id.list);
        assertEquals(PARTNER, text(list.getChildAt(0), R.id.display_name_list_item));
        assertEquals(OTHER, text(list.getChildAt(1), R.id.display_name_list_item));
        assertTrue(bold(list.getChildAt(0)));
        assertFalse(bold(list.getChildAt(1)));

        tap(main, "newer text");
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PARTNER, chat.getStringExtra("phone"));
        // The picture opens the profile, apart from the row tap that opens the chat.
        list.getChildAt(1).findViewById(R.id.ivContactImage).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(OTHER, profile.getStringExtra("phone"));
    }

    @Test
    public void multiSelectBlocksThenDeletesChats() {
        signIn();
        receive(PARTNER, "first", 1000L, true);
        receive(OTHER, "second", 2000L, true);
        receive(THIRD, "third", 3000L, true);
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));

        longPress(main, "first");
        longPress(main, "second");
        tap(main, main.getString(R.string.block));
        confirm();
        // Blocking selected chats deletes them too, leaving only THIRD's row.
        assertNull(get("messages/" + ME + "/" + PARTNER));
        assertNull(get("messages/" + ME + "/" + OTHER));
        assertEquals(true, get("blocks/" + ME + "/" + PARTNER));
        assertEquals(true, get("blocks/" + ME + "/" + OTHER));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount());

        longPress(main, "third");
        tap(main, main.getString(R.string.delete));
        confirm();
        assertNull(get("messages/" + ME + "/" + THIRD));
        // Delete must remove the chat without blocking.
        assertNull(get("blocks/" + ME + "/" + THIRD));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean bold(View row) {
        Typeface typeface = ((TextView) row.findViewById(R.id.message_list_item)).getTypeface();
        // A null typeface is the default one, which counts as not bold.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }
}
