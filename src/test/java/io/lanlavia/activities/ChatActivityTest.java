package io.lanlavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.lanlavia.AppHost;
import io.lanlavia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppHost {
    /**
     * OUT is where this side's text is stored, under the partner's number; IN is the partner's
     * text, stored under ME.
     */
    private static final String OUT = "messages/" + PARTNER + "/" + ME;
    private static final String IN = "messages/" + ME + "/" + PARTNER;

    @Before
    public void signInFirst() {
        signIn();
    }

    private ChatActivity open() {
        return launch(ChatActivity.class, intent(ChatActivity.class).putExtra("phone", PARTNER));
    }

    private static String text(ChatActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    @Test
    public void typingSendsLiveKeepsTheDraftAndCountsDown() {
        ChatActivity chat = open();
        // 160 characters are left before typing, and each typed one takes one, so "hello" leaves
        // 155.
        assertEquals("160", text(chat, R.id.chars_chat_activity));
        ((EditText) chat.findViewById(R.id.edit_text_chat_activity)).setText("hello");
        idle(0);
        assertEquals("hello", get(OUT + "/message"));
        assertEquals(false, get(OUT + "/read"));
        // nTime is the negated time, e.g. time 2000 gives nTime -2000, so an ascending sort on
        // nTime lists the newest first.
        assertEquals(-(Long) get(OUT + "/time"), get(OUT + "/nTime"));
        assertEquals("155", text(chat, R.id.chars_chat_activity));
        // The draft is kept per partner in the "chat" preferences, so reopening the same chat
        // restores it.
        assertEquals("hello", app.getSharedPreferences("chat", Context.MODE_PRIVATE).getString(PARTNER, null));

        assertEquals("hello", text(open(), R.id.edit_text_chat_activity));
    }

    @Test
    public void incomingTextShowsIsMarkedReadAndPlaysTheSound() {
        ChatActivity chat = open();
        // The message arrives unread (last argument false), and an open chat must flip it to read.
        receive(PARTNER, "hi there", 1000L, false);
        assertEquals("hi there", text(chat, R.id.message_chat_activity));
        assertEquals(DateFormat.getInstance().format(new Date(1000L)), text(chat, R.id.time_chat_activity));
        assertEquals(true, get(IN + "/read"));
        // Reads the private field mp by name, so renaming that field breaks this test.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(chat, "mp")).isPlaying());
    }

    @Test
    public void readTickAndPresenceFollowThePartner() {
        ChatActivity chat = open();
        set(OUT + "/read", true);
        // The tick follows the partner's read flag both ways and turns INVISIBLE, not GONE, when
        // unread.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.read_chat_activity).getVisibility());
        set(OUT + "/read", false);
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.read_chat_activity).getVisibility());

        set("users/" + PARTNER + "/online", true);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_toolbar_online_status).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_toolbar_last_seen).getVisibility());
        set("users/" + PARTNER + "/online", null);
        set("users/" + PARTNER + "/lastSeen", 5000L);
        assertEquals(View.GONE, chat.findViewById(R.id.chat_toolbar_online_status).getVisibility());
        assertEquals(app.getString(R.string.last_seen_prefix) + DateFormat.getInstance().format(new Date(5000L)),
                text(chat, R.id.chat_toolbar_last_seen));
    }

    @Test
    public void blockedPartnerCannotBeTypedTo() {
        set("blocks/" + ME + "/" + PARTNER, true);
        ChatActivity chat = open();
        assertFalse(chat.findViewById(R.id.edit_text_chat_activity).isEnabled());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.blocked_warning_chat_activity).getVisibility());
        Menu menu = ((Toolbar) chat.findViewById(R.id.chat_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_unblock).isVisible());
        assertFalse(menu.findItem(R.id.action_block).isVisible());
    }

    @Test
    public void menuClearsDeletesBlocksAndUnblocks() {
        receive(PARTNER, "hey", 1000L, false);
        ChatActivity chat = open();
        ((EditText) chat.findViewById(R.id.edit_text_chat_activity)).setText("draft");
        shadowOf(chat).clickMenuItem(R.id.action_clear);
        idle(0);
        // Clear empties both the field and the stored message, leaving an empty string rather than
        // removing the node.
        assertEquals("", text(chat, R.id.edit_text_chat_activity));
        assertEquals("", get(OUT + "/message"));

        shadowOf(chat).clickMenuItem(R.id.action_delete);
        confirm();
        // Delete removes this side's copy and the saved draft, then closes the chat.
        assertNull(get(IN));
        assertFalse(app.getSharedPreferences("chat", Context.MODE_PRIVATE).contains(PARTNER));
        assertTrue(chat.isFinishing());

        // A new message is needed because the delete above removed IN, and the block must be seen
        // to remove it again.
        receive(PARTNER, "again", 2000L, false);
        chat = open();
        shadowOf(chat).clickMenuItem(R.id.action_block);
        confirm();
        assertNull(get(IN));
        assertEquals(true, get("blocks/" + ME + "/" + PARTNER));
        assertTrue(chat.isFinishing());

        chat = open();
        shadowOf(chat).clickMenuItem(R.id.action_unblock);
        confirm();
        assertNull(get("blocks/" + ME + "/" + PARTNER));
    }

    @Test
    public void aClosedChatNoLongerFollowsThePartner() {
        // The chat is opened and fully closed first. A message after that must leave no msg_time
        // entry, so closing must stop the listener; 0 is the default for an absent key.
        start(ChatActivity.class, intent(ChatActivity.class).putExtra("phone", PARTNER)).pause().stop().destroy();
        receive(PARTNER, "later", 3000L, false);
        assertEquals(0L, app.getSharedPreferences("msg_time", Context.MODE_PRIVATE).getLong(PARTNER, 0L));
    }

    @Test
    public void chatWithoutAPhoneClosesWithoutACrash() {
        // Both a missing and an empty phone extra must end the activity, not throw.
        assertTrue(launch(ChatActivity.class, intent(ChatActivity.class)).isFinishing());
        assertTrue(launch(ChatActivity.class, intent(ChatActivity.class).putExtra("phone", "")).isFinishing());
    }

    @Test
    public void profileOfAChatOpenedWithoutANameGetsTheContactsName() {
        set("contacts/" + ME + "/" + PARTNER, "Alice");
        // Opened with only a phone extra, the profile must take its name from contacts under ME.
        ChatActivity chat = open();
        chat.findViewById(R.id.view_profile_chat_activity).performClick();
        assertEquals("Alice", nextStarted().getStringExtra("name"));
    }
}
