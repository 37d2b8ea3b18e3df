package io.lanlavia.activities;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import io.lanlavia.R;
import io.lanlavia.elements.Contact;
import io.lanlavia.holders.ContactHolder;
import io.lanlavia.holders.RowAdapter;
import io.lanlavia.utils.MultiSelector;
import io.lanlavia.utils.SyncAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The address-book contacts that use the app, by name, from the "contacts" preferences that
 * SyncAdapter fills. Opening the screen starts one sync; the list reloads when it ends. With the
 * "block" extra a tap blocks the contact instead of opening a chat.
 */
public class ContactsActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches.
     */
    private static final int RC_READ_CONTACTS = 1;
    private ActionMode actionMode;
    private RowAdapter<Contact, ContactHolder> adapter;
    private SharedPreferences syncPreferences;
    // Kept in a field: preferences hold their listeners weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener syncListener = (preferences, key) -> {
        // Reload only when "syncing" turns false, that is, when a sync ends; the flag turning true
        // and other keys are ignored.
        if ("syncing".equals(key) && !preferences.getBoolean("syncing", false)) {
            loadContacts();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Throws if nobody is signed in; the holders get the own number.
        String phone = Objects.requireNonNull(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getPhoneNumber());
        MultiSelector multiSelector = new MultiSelector(this);
        adapter = new RowAdapter<>(R.layout.contact_list_item,
                row -> new ContactHolder(row, this, getApplicationContext(), phone, multiSelector), ContactHolder::bind);
        ((RecyclerView) findViewById(R.id.list)).setAdapter(adapter);
        // Show what the last sync stored right away, before this sync ends.
        loadContacts();

        syncPreferences = getApplicationContext().getSharedPreferences("sync", MODE_PRIVATE);
        // Registered before the sync starts, so the end of that sync triggers a reload.
        syncPreferences.registerOnSharedPreferenceChangeListener(syncListener);
        // Without READ_CONTACTS no sync starts here, and the list keeps what an earlier sync
        // stored.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            SyncAdapter.restartSync(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, RC_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was cancelled; a denial leaves the stored list
        // as it is.
        if (requestCode == RC_READ_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SyncAdapter.restartSync(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, a sync ending would still reload
        // this destroyed activity's list while it stays in memory.
        syncPreferences.unregisterOnSharedPreferenceChangeListener(syncListener);
    }

    /**
     * Each "contacts" entry maps a number to a name; the value goes through String.valueOf. The
     * list is sorted by name ignoring case, so "bob" comes before "Carol".
     */
    private void loadContacts() {
        List<Contact> contacts = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getApplicationContext().getSharedPreferences("contacts", MODE_PRIVATE).getAll().entrySet()) {
            contacts.add(new Contact(entry.getKey(), String.valueOf(entry.getValue())));
        }
        Collections.sort(contacts, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        adapter.setItems(contacts);
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }
}
