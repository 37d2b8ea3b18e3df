package io.lanlavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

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
        assertNotNull(notifications.getNotificationChannel(LanlaVia.NOTIFICATION_ID_MESSAGES));

        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        Intent signInIntent = nextStarted();
        assertEquals(PhoneSignInActivity.class.getName(), signInIntent.getComponent().getClassName());
        PhoneSignInActivity signIn = launch(PhoneSignInActivity.class, signInIntent);
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(ME);
        tap(signIn, "Sign in");
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        shadowOf(main).receiveResult(signInIntent, Activity.RESULT_OK, null);
        idle(0);

        long signInTime = FirebaseAuth.getInstance().getCurrentUser().getMetadata().getLastSignInTimestamp();
        assertEquals(signInTime, get("authTime/" + ME));
        assertEquals(ME, get("users/" + ME + "/displayName"));
        assertNotNull(((RecyclerView) main.findViewById(R.id.list)).getAdapter());
        assertNull(ShadowToast.getLatestToast());

        app.getSharedPreferences("chat", Context.MODE_PRIVATE).edit().putString(PARTNER, "draft").commit();
        set("authTime/" + ME, signInTime + 1);
        idle(0);
        assertEquals(app.getString(R.string.another_device_login_detect), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(app.getSharedPreferences("chat", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cancelledSignInCloses() {
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
