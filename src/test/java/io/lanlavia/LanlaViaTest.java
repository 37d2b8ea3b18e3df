package io.lanlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import io.lanlavia.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LanlaViaTest extends AppHost {

    @Test
    public void onlineWhileInFrontAndLastSeenWhenLeaving() {
        signIn();
        ActivityController<MainActivity> main = start(MainActivity.class, intent(MainActivity.class));
        assertEquals(true, get("users/" + ME + "/online"));
        assertNull(get("users/" + ME + "/lastSeen"));

        // ProcessLifecycleOwner reports the app stopping after a delay. idle(1000) covers that
        // delay, and then online should be gone and lastSeen written.
        main.pause().stop();
        idle(1000);
        assertNull(get("users/" + ME + "/online"));
        assertNotNull(get("users/" + ME + "/lastSeen"));
    }
}
