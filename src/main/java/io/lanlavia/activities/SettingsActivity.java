package io.lanlavia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import io.lanlavia.LanlaVia;
import io.lanlavia.R;
import io.lanlavia.elements.Setting;
import io.lanlavia.holders.SettingsAdapter;

/**
 * The settings list: the blocked contacts, and signing out.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Rows show in array order, and a tap runs the row's Runnable. Signing out gets the
        // application context, not this activity.
        Setting[] settings = {
                new Setting(getString(R.string.blocked_contacts), R.drawable.ic_block,
                        () -> startActivity(new Intent(this, BlockedActivity.class))),
                new Setting(getString(R.string.sign_out), R.drawable.ic_sign_out,
                        () -> LanlaVia.signOut(getApplicationContext()))
        };
        ((RecyclerView) findViewById(R.id.list)).setAdapter(new SettingsAdapter(settings, this));
    }
}
