package io.lanlavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

import io.lanlavia.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppHost {

    @Test
    public void opensBlockedContactsAndSignsOut() {
        signIn();
        SettingsActivity settings = launch(SettingsActivity.class, intent(SettingsActivity.class));
        tap(settings, "Blocked contacts");
        assertEquals(BlockedActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A draft that proves signing out clears the chat preferences.
        app.getSharedPreferences("chat", Context.MODE_PRIVATE).edit().putString(PARTNER, "draft").commit();
        tap(settings, "Sign out");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(app.getSharedPreferences("chat", Context.MODE_PRIVATE).getAll().isEmpty());
        // After signing out the app returns to MainActivity, which asks for sign-in again.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
