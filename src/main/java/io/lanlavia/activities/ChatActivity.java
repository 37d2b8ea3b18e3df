/*
 * Shows a one-to-one chat in which each direction has a single live message slot. Each text change
 * overwrites messages/<contact>/<own number> with the whole text, a server timestamp and
 * read=false. The contact's slot under messages/<own number>/<contact> is shown as it changes.
 * onCreate checks the intent extras and the signed-in user, restores the draft, and then attaches
 * listeners for the incoming text, the contact's read flag on our text, presence and last seen;
 * onDestroy removes the ones kept in the listeners map. The lifecycle methods set currentChatter
 * and isPaused, and a remote config value sets the character limit.
 */
package io.lanlavia.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.lanlavia.R;
import io.lanlavia.utils.ProfilePicture;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatActivity extends AppCompatActivity {

    /**
     * The contact's number from the "phone" extra. It keys every database path here and the
     * per-contact entries in the "chat", "msg_time" and "notification_id" preferences.
     */
    String phone;
    private NotificationManager notificationManager;
    private FirebaseUser currentUser;
    private TextView lastSeenItem, tw_chars_left, onlineItem;
    /**
     * Our own read flag on the incoming slot. It stays null when onCreate leaves early, which is
     * why onStart and onResume check it first.
     */
    private DatabaseReference refRead;
    /**
     * Set in onPause and cleared in onResume.
     */
    private boolean isPaused = false;
    /**
     * The last incoming text that played the sound. Each update is compared with it, so a repeated
     * delivery of the same text stays silent.
     */
    private String tMessage;
    /**
     * Null until onCreateOptionsMenu runs, so the block lookup checks it before touching the
     * items.
     */
    private Menu menu;
    /**
     * Writes unsent drafts to the "chat" preferences, one string per contact number.
     */
    private SharedPreferences.Editor pEditor;
    private EditText sentEditText;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    private MediaPlayer mp;
    private ImageView readItem = null;
    /**
     * The character limit from remote config. It stays 0 until setLimit runs, and while it is 0
     * setDisplayLimit leaves the counter untouched.
     */
    private int chars_left = 0;
    /**
     * True when the intent's "new" extra is false or absent, because getBoolean defaults to false.
     * While it is true, each edit checks that our own incoming slot exists.
     */
    private boolean newChat;
    /**
     * True when a block entry exists for this contact under our number.
     */
    private boolean blocked;
    // The live listeners of this screen, removed when it is destroyed.
    private final Map<DatabaseReference, ValueEventListener> listeners = new HashMap<>();

    /**
     * Static, so one value is shared by every instance. onStart, onResume and onPause set it to
     * the contact's number, and onStop resets it to empty.
     */
    public static String currentChatter = "";

    /**
     * Builds the screen and leaves early through finish() when the extras, the signed-in user or
     * the contact number are unusable. Otherwise it wires the typing path, which writes outward,
     * and the listener paths, which read inward.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //setup the view
        setContentView(R.layout.activity_chat);

        //toolbar
        Toolbar toolbar = findViewById(R.id.chat_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The player is created before any early return, so onDestroy can always release it.
        mp = MediaPlayer.create(this, R.raw.tik);
        View viewProfile = findViewById(R.id.view_profile_chat_activity);
        SharedPreferences pPreferences = getApplicationContext().getSharedPreferences("chat", MODE_PRIVATE);
        pEditor = pPreferences.edit();

        readItem = findViewById(R.id.read_chat_activity);
        tw_chars_left = findViewById(R.id.chars_chat_activity);

        // The dialog cannot be dismissed by the user. It is closed once the draft is restored,
        // earlier if a "sent" text was passed, or before the screen closes itself.
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.loading));
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        final TextView toolbar_title = findViewById(R.id.chat_toolbar_title);
        final TextView receivedView = findViewById(R.id.message_chat_activity);
        sentEditText = findViewById(R.id.edit_text_chat_activity);
        final TextView timeView = findViewById(R.id.time_chat_activity);

        //config settings
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Default settings are built here, so caching follows the interval passed to fetch below.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // 43200 seconds is 12 hours. A fetch within that time of the last successful one is served
        // from the cache.
        long cacheExp = 43200; //12 hours
        // setLimit runs whether or not the fetch succeeded, so a failed fetch still applies the
        // last activated values or the defaults from remote_config_defaults.
        firebaseRemoteConfig.fetch(cacheExp).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                firebaseRemoteConfig.activateFetched();
            }
            setLimit();
        });

        //check if data is passed
        final Bundle data_ = getIntent().getExtras();

        if (data_ != null) {
            // A missing or empty phone closes the screen, because every database path below is
            // built from it.
            if (data_.getString("phone") != null && !Objects.equals(data_.getString("phone"), "")) {
                phone = data_.getString("phone");
                if (actionBar != null)
                    toolbar_title.setText(phone);
            } else {
                progress.dismiss();
                finish();
                return;
            }

            if (data_.getString("sent") != null) {
                sentEditText.setText(data_.getString("sent"));
                if (progress.isShowing()) progress.dismiss();
            }

            if (data_.getString("received") != null) {
                receivedView.setText(data_.getString("received"));
            }

            if (data_.getString("time") != null) {
                timeView.setText(data_.getString("time"));
            }

            // Example: "new"=true gives newChat=false; "new"=false or no "new" extra gives
            // newChat=true.
            newChat = !data_.getBoolean("new");
        } else {
            progress.dismiss();
            finish();
            return;
        }

        //contact image in toolbar
        ImageView iv = findViewById(R.id.chat_toolbar_contact_image);
        ProfilePicture.load(phone, this, iv, ProfilePicture.MODE_THUMBNAIL);

        //firebase
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        // Closes the screen when nobody is signed in, when the account has no phone number, or
        // when the contact is the user's own number. The code after this point can therefore use a
        // number that differs from phone.
        if (currentUser == null || currentUser.getPhoneNumber() == null ||
                currentUser.getPhoneNumber().equals(phone)) {
            progress.dismiss();
            finish();
            return;
        }

        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

        // This first click handler passes the intent's name. It is replaced once the contacts
        // lookup below replies.
        viewProfile.setOnClickListener(v -> {
            //View Profile
            Intent i = new Intent(ChatActivity.this, ProfileActivity.class);
            i.putExtra("phone", phone);
            if (data_ != null) {
                i.putExtra("name", data_.getString("name"));
            }
            startActivity(i);
        });

        if (data_ != null) {
            toolbar_title.setText(data_.getString("name"));
        }
        //update name in toolbar
        mDatabase.getReference("contacts").child(currentUser.getPhoneNumber())
                .child(phone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (actionBar != null) {
                    String name = dataSnapshot.getValue(String.class);
                    if (name != null && !name.isEmpty()) {
                        toolbar_title.setText(name);
                    }

                    // Re-registers the profile action once the contact name is known. It passes
                    // the looked-up name, or the intent's when there is none.
                    viewProfile.setOnClickListener(v -> {
                        //View Profile
                        Intent i = new Intent(ChatActivity.this, ProfileActivity.class);
                        i.putExtra("phone", phone);
                        if (data_ != null) {
                            i.putExtra("name", name != null && !name.isEmpty() ? name : data_.getString("name"));
                        }
                        startActivity(i);
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        //Database Reference
        final DatabaseReference refSend =
                mDatabase.getReference("messages").child(phone).child(Objects.
                        requireNonNull(currentUser.getPhoneNumber()));

        final DatabaseReference refChatMessagesU = mDatabase.getReference("messages");

        // Shows a passed "sent" text, else restores the unsent draft saved for this contact. This
        // runs before the TextWatcher is attached, so it does not write to the database or reset
        // the read flag.
        sentEditText.setText(data_.getString("sent", pPreferences.getString(phone, "")));
        // Puts the cursor after the restored text.
        sentEditText.setSelection(sentEditText.getText().length());

        // Has an effect only after setLimit has set chars_left.
        setDisplayLimit();

        if (progress.isShowing()) progress.dismiss();

        //interracting when the user types into the editview
        sentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence current, int start, int before, int count) {
                // Each change replaces the whole outgoing slot with the full current text, not
                // just the change. It also resets read to false, so the contact's read mark clears
                // until they look again.
                Map<String, Object> newMessageConn = new HashMap<>();
                newMessageConn.put("message", current.toString());
                newMessageConn.put("time", ServerValue.TIMESTAMP);
                newMessageConn.put("read", false);
                refSend.setValue(newMessageConn);
                //save in preferences
                pEditor.putString(phone, current.toString());
                pEditor.apply();

                setDisplayLimit();

                // For a new chat, checks once per edit whether our incoming slot has a message. If
                // it has none, the slot is seeded with an empty message marked as read, so the
                // chat also exists on this side.
                if (newChat) {
                    //check if data already exists
                    refChatMessagesU.child(currentUser.getPhoneNumber())
                            .child(phone).child("message").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            if (!dataSnapshot.exists()) {
                                final DatabaseReference ref = refChatMessagesU.child(currentUser.
                                        getPhoneNumber()).child(phone);
                                // A one-shot listener that copies the first server-set time into
                                // nTime and then removes itself. The server resolves
                                // ServerValue.TIMESTAMP, so the value is read back rather than
                                // computed on the device.
                                ref.child("time").addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        Long time = dataSnapshot.getValue(Long.class);
                                        if (time != null) {
                                            // nTime is the negated time. For example, times 1000
                                            // and 2000 give -1000 and -2000, so an ascending sort
                                            // on nTime puts the latest first.
                                            ref.child("nTime").setValue(time * -1);
                                            ref.child("time").removeEventListener(this);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                                Map<String, Object> dataChat = new HashMap<>();
                                dataChat.put("message", "");
                                dataChat.put("time", ServerValue.TIMESTAMP);
                                dataChat.put("read", true);
                                ref.setValue(dataChat);
                                // Cleared only when the slot was missing. If the slot already
                                // exists, newChat stays true and the check runs again on the next
                                // edit.
                                newChat = false;
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence current, int start, int beforeCount, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Writes the negated server time into nTime each time the outgoing time changes. This is
        // needed after every edit because setValue on refSend replaces the whole node and drops
        // nTime.
        listeners.put(refSend.child("time"), refSend.child("time").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Long time = dataSnapshot.getValue(Long.class);
                if (time != null) {
                    refSend.child("nTime").setValue(time * -1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }));

        // mtimer becomes true 2 seconds after the latest new incoming text. Example: texts at 0s
        // and 1s only play the sound and push the timer to 3s, while a text at 5s finds mtimer
        // true and also flashes green for 1 second.
        final AtomicBoolean mtimer = new AtomicBoolean(false);
        // Created on the main thread, so the posted reset runs there.
        final Handler handler = new Handler();
        tMessage = null;
        refRead = refChatMessagesU.child(Objects.requireNonNull(currentUser.getPhoneNumber()))
                .child(phone).child("read");
        final DatabaseReference refReceive =
                refChatMessagesU.child(currentUser.getPhoneNumber()).child(phone);
        listeners.put(refReceive, refReceive.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                String dMessage = dataSnapshot.child("message").
                        getValue(String.class);
                // A removed slot gives null, which clears the shown text.
                receivedView.setText(dMessage);

                Long dTime = dataSnapshot.child("time").getValue(Long.class);
                // While paused, incoming changes still update the text but are not marked read and
                // play no sound. tMessage is left as is, so the first change after resuming counts
                // as new. A removed entry (the chat deleted or blocked here) is not marked read,
                // since that write would bring it back.
                if (!isPaused && dataSnapshot.exists()) {
                    refRead.setValue(true);
                    if (dMessage != null && !dMessage.equals(tMessage)) {

                        mp.start();

                        if (mtimer.get()) {
                            receivedView.setTextColor(Color.GREEN);
                            receivedView.animate().setDuration(1000).withEndAction(() -> receivedView.setTextColor(Color.BLACK)).start();
                            mtimer.set(false);
                        }
                        // Dropping the pending reset restarts the 2 second gap with each new text.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(() -> mtimer.set(true), 2000);
                        tMessage = dMessage;
                    }
                }
                // The latest incoming time is stored in "msg_time" under the contact's number and
                // shown in the locale's default date and time format.
                if (dTime != null) {
                    Date date = new Date(dTime);
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("msg_time", MODE_PRIVATE).edit();
                    editor.putLong(phone, dTime);
                    editor.apply();
                    DateFormat dDateFormat = SimpleDateFormat.getInstance();
                    String dateFormatted = dDateFormat.format(date);
                    timeView.setText(dateFormatted);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }));
        // keepSynced keeps this path cached and current even while no listener is attached.
        refReceive.keepSynced(true);

        // The contact's read flag on our outgoing slot. True shows the tick and false hides it; a
        // missing flag leaves the tick as it was.
        final DatabaseReference refReadU =
                refChatMessagesU.child(phone).child(currentUser.getPhoneNumber()).child("read");
        listeners.put(refReadU, refReadU.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Boolean dRead = dataSnapshot.getValue(Boolean.class);
                if (dRead != null && readItem != null) {
                    if (dRead) {
                        readItem.setVisibility(View.VISIBLE);
                    } else {
                        readItem.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }));
        refReadU.keepSynced(true);

        lastSeenItem = findViewById(R.id.chat_toolbar_last_seen);
        onlineItem = findViewById(R.id.chat_toolbar_online_status);
        final DatabaseReference refOnline =
                mDatabase.getReference("users").child(phone).child("online");
        // Any Boolean value, false included, counts as online. Only a missing value switches to
        // the last-seen label.
        listeners.put(refOnline, refOnline.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Boolean online = dataSnapshot.getValue(Boolean.class);
                if (online != null) {
                    onlineItem.setVisibility(View.VISIBLE);
                    lastSeenItem.setVisibility(View.GONE);
                } else {
                    onlineItem.setVisibility(View.GONE);
                    lastSeenItem.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }));
        refOnline.keepSynced(true);

        final DatabaseReference refLastSeen =
                mDatabase.getReference("users").child(phone).child("lastSeen");
        listeners.put(refLastSeen, refLastSeen.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A missing lastSeen keeps the label's earlier text.
                Long dLast = dataSnapshot.getValue(Long.class);
                if (dLast != null) {
                    Date date = new Date(dLast);
                    DateFormat lDateFormat = SimpleDateFormat.getInstance();
                    String lastDateFormatted = lDateFormat.format(date);
                    lastSeenItem.setText(getString(R.string.last_seen_prefix) + lastDateFormatted);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }));
        refLastSeen.keepSynced(true);

        // Reads the block entry once. A block placed later is not picked up until the activity is
        // created again.
        mDatabase.getReference("blocks").child(currentUser.
                getPhoneNumber()).child(phone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Kept for onCreateOptionsMenu, since this reply can arrive before the menu exists.
                blocked = dataSnapshot.exists();
                if (!blocked) {
                    if (menu != null) {
                        menu.findItem(R.id.action_block).setVisible(true);
                        menu.findItem(R.id.action_unblock).setVisible(false);
                    }
                } else {
                    if (menu != null) {
                        menu.findItem(R.id.action_block).setVisible(false);
                        menu.findItem(R.id.action_unblock).setVisible(true);
                    }
                    // Once a block is found, typing is disabled, so the TextWatcher no longer
                    // writes anything.
                    sentEditText.setEnabled(false);
                    View blockedWarning = findViewById(R.id.blocked_warning_chat_activity);
                    blockedWarning.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        currentChatter = phone;

        //cancel the notification of this chat
        SharedPreferences pref = getApplicationContext().getSharedPreferences("notification_id", MODE_PRIVATE);
        int notificationId = pref.getInt(phone, 0);
        if (notificationId != 0) {
            notificationManager.cancel(notificationId);
        }

        // Marks the incoming text as read when the screen becomes visible.
        if (refRead != null) {
            refRead.setValue(true);
        }
    }

    /**
     * Repeats the read mark and the notification cancel from onStart. onResume also runs after a
     * pause without a stop, where onStart does not run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (refRead != null) {
            refRead.setValue(true);
        }
        isPaused = false;
        currentChatter = phone;

        SharedPreferences pref = getApplicationContext().getSharedPreferences("notification_id", MODE_PRIVATE);
        int notificationId = pref.getInt(phone, 0);
        if (notificationId != 0) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * currentChatter keeps the contact's number while paused; only onStop clears it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        currentChatter = phone;
    }

    @Override
    protected void onStop() {
        super.onStop();
        currentChatter = "";
    }

    /**
     * Removes each listener recorded in listeners. The single-value lookups are not in the map,
     * and neither is the self-removing newChat time listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : listeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        mp.release();
    }

    /**
     * Reads limit_message as a long and casts it to int. It installs a length filter that caps
     * typed input at that many characters and records the limit for the counter.
     */
    private void setLimit() {
        int limit = (int) firebaseRemoteConfig.getLong("limit_message");
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(limit);
        chars_left = limit;
        sentEditText.setFilters(filters);
        setDisplayLimit();
    }

    /**
     * Shows the characters left. Example: a limit of 200 with 50 characters typed shows 150.
     */
    private void setDisplayLimit() {
        if (chars_left != 0) {
            tw_chars_left.setText(String.valueOf(chars_left - sentEditText.getText().length()));
        }
    }

    /**
     * Shows block or unblock depending on blocked, which stays false until the block lookup
     * replies. That reply then updates the items through menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        this.menu = menu;
        menu.findItem(R.id.action_block).setVisible(!blocked);
        menu.findItem(R.id.action_unblock).setVisible(blocked);
        return true;
    }

    /**
     * Each of the three destructive actions asks for a yes/no confirmation first; "no" only closes
     * the dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            // Removes only our incoming slot and the draft. The outgoing slot at
            // messages/<contact>/<own number> is left in place.
            case R.id.action_delete:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.delete_chat_q)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                            FirebaseDatabase FDB = FirebaseDatabase.getInstance();
                            FDB.getReference("messages").child(Objects.requireNonNull(currentUser.
                                    getPhoneNumber())).child(phone).removeValue();
                            pEditor.remove(phone);
                            pEditor.apply();
                            finish();
                        })
                        .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                        .create().show();
                return true;
            case R.id.action_clear:
                // Setting empty text fires the TextWatcher, which writes the empty text to the
                // outgoing slot and saves it as the draft.
                sentEditText.setText("");
                return true;
            case R.id.action_block:
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.block_contact_q))
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                            FirebaseDatabase FDB = FirebaseDatabase.getInstance();
                            // Our incoming slot is removed first. Only when that succeeds are the
                            // block written and the draft dropped, and the screen closes only once
                            // the block write succeeds.
                            FDB.getReference("messages").child(Objects.requireNonNull(currentUser.
                                    getPhoneNumber())).child(phone).removeValue().addOnSuccessListener(aVoid -> {
                                FDB.getReference("blocks").child(currentUser.
                                        getPhoneNumber()).child(phone).setValue(true).addOnSuccessListener(aVoid1 -> finish());
                                pEditor.remove(phone);
                                pEditor.apply();
                            });
                        })
                        .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                        .create().show();
                return true;
            case R.id.action_unblock:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.unblock_chat_q)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                            FirebaseDatabase FDB = FirebaseDatabase.getInstance();
                            // Once the block entry is removed, recreate() runs onCreate again, so
                            // the block lookup re-enables input and resets the menu.
                            FDB.getReference("blocks").child(Objects.requireNonNull(currentUser.
                                    getPhoneNumber())).child(phone).removeValue().addOnSuccessListener(aVoid -> recreate());
                        })
                        .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                        .create().show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
