package io.lanlavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.lanlavia.AppHost;
import io.lanlavia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest extends AppHost {

    @Before
    public void signInFirst() {
        signIn();
    }

    @Test
    public void listsTheAddressBooksAppUsersByTheirNamesAndStartsChats() throws Exception {
        set("users/" + PARTNER + "/displayName", PARTNER);
        // Of these rows only Alice is expected to survive the sync. Bob is not listed, because his
        // number has no users entry, and an unparsable number must be skipped.
        AddressBook.rows = new String[][]{{"Alice", "(555) 000-2222"}, {"Bob", "+1 555 000 3333"},
                {"Nobody", "not a number"}, {"Me", "+1 (555) 000-1111"}};
        // Registered under the real contacts authority, so the activity's ContactsContract queries
        // reach this provider.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Gives a country to numbers written without a plus, such as Alice's.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        // Bob was an app user at the last sync.
        app.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit().putString(OTHER, "Bob").commit();

        ContactsActivity contacts = launch(ContactsActivity.class, intent(ContactsActivity.class));
        RecyclerView list = contacts.findViewById(R.id.list);
        // The sync runs on a worker thread that checks every two seconds for the lookups' answers.
        for (int i = 0; i < 100 && !"Alice".equals(((TextView) list.getChildAt(0).findViewById(R.id.tvContactName)).getText().toString()); i++) {
            // Gives up after 100 × 100 ms = 10 s, and the assertions below then report the
            // failure.
            Thread.sleep(100);
            idle(0);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alice", ((TextView) list.getChildAt(0).findViewById(R.id.tvContactName)).getText().toString());
        // Bob, who is only in the cache from the earlier sync, must not be written here.
        assertEquals(Collections.singletonMap(PARTNER, "Alice"), get("contacts/" + ME));

        tap(contacts, "Alice");
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PARTNER, chat.getStringExtra("phone"));
    }

    @Test
    public void blockModeBlocksATappedContactAndSelectedOnes() {
        // Seeds the cached contact list so that no address book or sync is needed.
        app.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit()
                .putString(PARTNER, "Alice").putString(OTHER, "Bob").putString(THIRD, "Carol").commit();
        receive(PARTNER, "hi", 1000L, false);
        ContactsActivity contacts = launch(ContactsActivity.class, intent(ContactsActivity.class).putExtra("block", true));

        tap(contacts, "Alice");
        confirm();
        assertNull(get("messages/" + ME + "/" + PARTNER));
        assertEquals(true, get("blocks/" + ME + "/" + PARTNER));

        // Long presses select contacts, and the block action then blocks every selected one.
        longPress(contacts, "Bob");
        longPress(contacts, "Carol");
        tap(contacts, contacts.getString(R.string.block));
        confirm();
        assertEquals(true, get("blocks/" + ME + "/" + OTHER));
        assertEquals(true, get("blocks/" + ME + "/" + THIRD));
    }
}
