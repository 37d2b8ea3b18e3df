package io.lanlavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import io.lanlavia.AppHost;
import io.lanlavia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppHost {

    private ProfileActivity open() {
        return launch(ProfileActivity.class, intent(ProfileActivity.class).putExtra("phone", PARTNER).putExtra("name", "Alice"));
    }

    @Test
    public void showsTheStoredPictureTheNameAndTheNumber() throws Exception {
        // Placed where the activity looks under the files dir; an empty file is enough for its uri
        // to be cached.
        File picture = new File(app.getFilesDir(), "storage/profile/" + PARTNER + "/profile.jpg");
        picture.getParentFile().mkdirs();
        new FileOutputStream(picture).close();
        ProfileActivity profile = open();
        assertEquals("Alice", ((TextView) profile.findViewById(R.id.name_profile_activity)).getText().toString());
        assertEquals(PARTNER, ((TextView) profile.findViewById(R.id.phone_profile_activity)).getText().toString());
        assertEquals(Uri.fromFile(picture).toString(),
                app.getSharedPreferences("dp", Context.MODE_PRIVATE).getString("profile_" + PARTNER, null));
    }

    @Test
    public void withoutAStoredPictureTheCachedOneIsDropped() {
        SharedPreferences dp = app.getSharedPreferences("dp", Context.MODE_PRIVATE);
        // A cached uri with no stored file behind it must be removed when the profile opens.
        dp.edit().putString("profile_" + PARTNER, "file:///removed.jpg").commit();
        open();
        assertFalse(dp.contains("profile_" + PARTNER));
    }
}
