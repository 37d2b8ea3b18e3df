package io.lanlavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import io.lanlavia.AppHost;
import io.lanlavia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockedActivityTest extends AppHost {

    @Test
    public void aTapUnblocksAndTheMenuBlocksThroughContacts() {
        signIn();
        set("blocks/" + ME + "/" + PARTNER, true);
        set("contacts/" + ME + "/" + PARTNER, "Alice");
        BlockedActivity blocked = launch(BlockedActivity.class, intent(BlockedActivity.class));
        RecyclerView list = blocked.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());

        tap(blocked, "Alice");
        confirm();
        // The block must leave both the database and the already open list, without reopening the
        // screen.
        assertNull(get("blocks/" + ME + "/" + PARTNER));
        assertEquals(0, list.getAdapter().getItemCount());

        shadowOf(blocked).clickMenuItem(R.id.action_block_a_contact);
        Intent contacts = nextStarted();
        assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());
        // The menu does not block by itself; it opens ContactsActivity in block mode.
        assertTrue(contacts.getBooleanExtra("block", false));
    }
}
