/*
 * Matches the device's phone contacts against registered Firebase users. It reads the address
 * book, formats each number as E.164 using the network country, and looks up
 * users/<number>/displayName. Numbers that exist are written to the "contacts" preferences and to
 * contacts/<own number>. syncOnce blocks its worker thread (AsyncSync) and polls a counter until
 * every lookup answers. Shared static state links the pieces: a cancel flag raised through
 * AsyncSync, the current task, and one editor that keeps the "syncing" flag in "sync" true during
 * a pass.
 */
package io.lanlavia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncAdapter {
    /**
     * Volatile because AsyncSync.onCancelled sets it on the main thread while the worker loop
     * reads it; syncOnce resets it to false once it has seen it.
     */
    private static volatile boolean canceled;
    private static AsyncTask<Context, Void, Void> currentTask;

    /**
     * Created lazily on the first pass and reused by every later pass.
     */
    private static SharedPreferences.Editor syncEditor;

    static void cancel() {
        canceled = true;
    }

    public static AsyncTask<Context, Void, Void> getCurrentTask() {
        return currentTask;
    }

    public static void setCurrentTask(AsyncTask<Context, Void, Void> currentTask) {
        SyncAdapter.currentTask = currentTask;
    }

    /**
     * Starts one sync on a worker thread with the application context.
     */
    public static void restartSync(Context ctx) {
        if (SyncAdapter.getCurrentTask() != null) {
            // cancel(true) interrupts the old worker and leads to onCancelled, which raises the
            // flag so that pass's wait loop stops at its next check.
            SyncAdapter.getCurrentTask().cancel(true);
            SyncAdapter.setCurrentTask(null);
        }

        // An AsyncTask instance can execute only once, so every restart builds a new one.
        AsyncTask<Context, Void, Void> task = new AsyncSync();
        task.execute(ctx.getApplicationContext());
        SyncAdapter.setCurrentTask(task);
    }

    /**
     * Must run off the main thread: it sleeps while Realtime Database listeners, which are
     * delivered on the main thread, count down.
     */
    static void syncOnce(final Context context) {
        if (syncEditor == null) {
            syncEditor = context.getSharedPreferences("sync", Context.MODE_PRIVATE).edit();
        }
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context);
        // With no Firebase app, user, phone number or telephony service, the pass ends before
        // anything is read or written.
        if (firebaseApp == null)
            return;
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(firebaseApp);
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null)
            return;
        final String userPhoneNumber = firebaseUser.getPhoneNumber();
        if (userPhoneNumber == null)
            return;
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            return;
        // The syncing flag is set after the early returns above, so they leave it as it was.
        syncEditor.putBoolean("syncing", true);
        syncEditor.apply();
        // The network's country code, upper-cased, is the default region for numbers saved without
        // an international prefix.
        String networkCountryIso = telephonyManager.getNetworkCountryIso().toUpperCase();
        FirebaseDatabase database = FirebaseDatabase.getInstance(firebaseApp);
        final DatabaseReference contactsReference = database.getReference("contacts").child(userPhoneNumber);
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (phones != null && phones.moveToFirst()) {
            final Map<String, String> preContacts = new HashMap<>();
            final Map<String, String> finalContacts = new HashMap<>();
            int indexName = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int indexPhoneNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            String phoneNumber;
            DatabaseReference usersReference = contactsReference.getRoot().child("users");
            // Characters that Firebase database keys cannot contain are skipped
            do {
                if (phones.getString(indexName) != null && phones.getString(indexPhoneNumber) != null && !phones.getString(indexPhoneNumber).contains("/") && !phones.getString(indexPhoneNumber).contains(".") && !phones.getString(indexPhoneNumber).contains("#") && !phones.getString(indexPhoneNumber).contains("$") && !phones.getString(indexPhoneNumber).contains("[") && !phones.getString(indexPhoneNumber).contains("]")) {
                    try {
                        // For example, a local number saved without a country code is parsed in
                        // the network's region and formatted as "+" followed by the country code
                        // and the number.
                        phoneNumber = phoneNumberUtil.format(phoneNumberUtil.parse(phones.getString(indexPhoneNumber), networkCountryIso), PhoneNumberUtil.PhoneNumberFormat.E164);
                        // Skips the user's own number. Rows that share a number overwrite each
                        // other, so with names sorted ascending the alphabetically last name wins.
                        if (phoneNumber != null && phoneNumber.length() > 0 && !phoneNumber.equals(userPhoneNumber)) {
                            preContacts.put(phoneNumber, phones.getString(indexName));
                        }
                    } catch (NumberParseException e) {
                        // Numbers that cannot be parsed are logged and left out.
                        e.printStackTrace();
                    }
                }
            } while (phones.moveToNext());
            // The listeners decrease this counter on the main thread while this thread waits. It
            // reaches zero once every lookup has either answered or been cancelled.
            final AtomicInteger cCount = new AtomicInteger(preContacts.size());

            // Starts from an empty list, so contacts that are gone or no longer use the app drop out.
            final SharedPreferences.Editor editor = context.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit().clear();

            // One single-value lookup per distinct formatted number.
            for (final Map.Entry<String, String> entry : preContacts.entrySet()) {
                DatabaseReference contactReference = usersReference.child(entry.getKey()).child("displayName");
                contactReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The number counts as a contact only if a displayName exists for it under
                        // users.
                        if (dataSnapshot.exists()) {
                            finalContacts.put(entry.getKey(), entry.getValue());
                            editor.putString(entry.getKey(), entry.getValue());
                        }
                        // Both callbacks decrement, so the counter reaches zero whether a lookup
                        // succeeds or is cancelled.
                        cCount.decrementAndGet();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        cCount.decrementAndGet();
                    }
                });
            }

            // Wait until every lookup has answered or the sync is cancelled
            while (cCount.get() != 0) {
                // Checked every two seconds; for example, lookups that all finish within three
                // seconds end the wait after two sleeps, about four seconds.
                if (canceled)
                    break;
                try {
                    // An interrupt from cancel(true) cuts the sleep short, and catching it sends
                    // the loop back to check the flag.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Only an uncancelled pass commits the preferences and writes the database. A
            // cancelled pass writes nothing and resets the flag so the next pass is not stopped at
            // once.
            if (!canceled) {
                editor.apply();
                // setValue replaces the whole node with the number-to-name map, dropping numbers
                // no longer found.
                contactsReference.setValue(finalContacts);
            } else {
                canceled = false;
            }
            currentTask = null;
            phones.close();
            // The syncing flag is cleared on both the cancelled and the completed path.
            syncEditor.putBoolean("syncing", false);
            syncEditor.apply();
            Log.d("syncAdapter", "syncOnce: successful");
        } else if (phones != null) {
            // An empty address book ends the pass by clearing the flag and closing the cursor,
            // without touching the contacts data.
            syncEditor.putBoolean("syncing", false);
            syncEditor.apply();
            phones.close();
        }
    }
}
