package io.lanlavia.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.lanlavia.R;
import io.lanlavia.utils.ProfilePicture;

/**
 * A contact's profile: the full picture, the name and the number given by the "name" and "phone"
 * extras.
 */
public class ProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // A missing extra gives null, and that field shows empty. The phone extra also picks the
        // picture, loaded in full-profile mode.
        String phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.name_profile_activity)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.phone_profile_activity)).setText(phone);
        ProfilePicture.load(phone, this, findViewById(R.id.image_profile_activity), ProfilePicture.MODE_PROFILE_PICTURE);
    }
}
