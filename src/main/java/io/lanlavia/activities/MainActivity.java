package io.lanlavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.lanlavia.LanlaVia;
import io.lanlavia.R;
import io.lanlavia.elements.Chat;
import io.lanlavia.holders.ChatHolder;
import io.lanlavia.holders.RowAdapter;
import io.lanlavia.utils.MultiSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The launcher. With nobody signed in it opens the phone sign-in; otherwise it lists this user's
 * conversations (messages/{own phone}), newest first.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult checks.
     */
    private static final int RC_SIGN_IN = 1;
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar(findViewById(R.id.toolbar));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The chat list is built only after onActivityResult reports a successful sign-in.
        if (user == null) {
            startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                    .setAvailableProviders(Collections.singletonList(new AuthUI.IdpConfig.PhoneBuilder().build()))
                    .build(), RC_SIGN_IN);
        } else {
            // Already signed in, so the conversations are listed straight away.
            showChats(user.getPhoneNumber());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests are not for this screen.
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // Sign-in was cancelled or failed: the launcher closes, since every screen needs a
            // signed-in phone.
            finish();
            return;
        }
        // After RESULT_OK a user with a phone number is expected; otherwise this throws.
        FirebaseUser user = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser());
        String phone = Objects.requireNonNull(user.getPhoneNumber());
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The one valid session's sign-in time: LanlaVia signs out every session whose time differs.
        database.getReference("authTime").child(phone)
                .setValue(Objects.requireNonNull(user.getMetadata()).getLastSignInTimestamp());
        // Its presence marks the number as an app user, which SyncAdapter looks for.
        database.getReference("users").child(phone).child("displayName").setValue(phone);
        // A forced sign-out left listening off; nothing else turns it back on.
        LanlaVia.setListenable(true);
        LanlaVia.startListening(getApplicationContext());
        // The session records above are written before the list shows.
        showChats(phone);
    }

    /**
     * Each call sets a new adapter and adds another database listener.
     */
    private void showChats(String phone) {
        MultiSelector multiSelector = new MultiSelector(this);
        RowAdapter<Chat, ChatHolder> adapter = new RowAdapter<>(R.layout.chat_list_item,
                row -> new ChatHolder(row, this, getApplicationContext(), phone, multiSelector), ChatHolder::bind);
        ((RecyclerView) findViewById(R.id.list)).setAdapter(adapter);
        // nTime is the negated time, so ascending order puts the newest conversation first.
        FirebaseDatabase.getInstance().getReference("messages").child(phone).orderByChild("nTime")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        List<Chat> chats = new ArrayList<>();
                        // Each child key is the partner's phone. A missing field comes back as
                        // null, which is why Chat keeps time and read boxed.
                        for (DataSnapshot chat : snapshot.getChildren()) {
                            chats.add(new Chat(chat.getKey(), chat.child("message").getValue(String.class),
                                    chat.child("time").getValue(Long.class), chat.child("read").getValue(Boolean.class)));
                        }
                        adapter.setItems(chats);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_contacts) {
            startActivity(new Intent(this, ContactsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
