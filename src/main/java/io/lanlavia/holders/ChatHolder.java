/*
 * Binds one conversation row: last message, a short timestamp, bold text when unread, a profile
 * thumbnail and a contact name. The name is taken from a local "contacts" preference cache, or the
 * number if none is cached. A single Firebase read may then replace it, or a device-contact lookup
 * if Firebase has nothing, but only while the title still shows the bare number. Selection is
 * shared through a MultiSelector keyed by phone number. A long press enters selection mode and
 * toggles the row; a tap opens the chat, or toggles the row while selection mode is on. Tapping
 * the avatar always opens the profile.
 */
package io.lanlavia.holders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.lanlavia.R;
import io.lanlavia.activities.ChatActivity;
import io.lanlavia.activities.ProfileActivity;
import io.lanlavia.elements.Chat;
import io.lanlavia.utils.MultiSelector;
import io.lanlavia.utils.ProfilePicture;

import java.text.DateFormat;
import java.util.Objects;

public class ChatHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final View constraint_view;
    private final TextView messageView;
    private final TextView timeView;
    private final ImageView dpView;
    private final View item;
    private MultiSelector multiSelector;
    private final Context ctx;
    private final Context aCtx;
    private final String userPhone;
    /**
     * Maps phone number to display name; every read defaults to the number itself when no name is
     * cached.
     */
    private final SharedPreferences sharedPreferences;

    public ChatHolder(@NonNull View itemView, Context context, Context acontext, String uPhone, MultiSelector ms) {
        super(itemView);
        item = itemView;
        nameView = itemView.findViewById(R.id.display_name_list_item);
        messageView = itemView.findViewById(R.id.message_list_item);
        dpView = itemView.findViewById(R.id.ivContactImage);
        timeView = itemView.findViewById(R.id.time_list_View);
        constraint_view = itemView.findViewById(R.id.constraint_view_list_item);
        ctx = context;
        aCtx = acontext;
        userPhone = uPhone;
        multiSelector = ms;
        sharedPreferences = aCtx.getSharedPreferences("contacts", Context.MODE_PRIVATE);
    }

    /**
     * Static so code holding only a row View can recolor it; the view must be a CardView
     * containing the three text views, otherwise the cast or setTextColor throws.
     */
    public static void setSelected(boolean selected, View item, Context ctx) {
        if (!selected) {
            ((CardView) item).setCardBackgroundColor(Color.WHITE);
            ((TextView) item.findViewById(R.id.display_name_list_item)).setTextColor(Color.BLACK);
            ((TextView) item.findViewById(R.id.message_list_item)).setTextColor(Color.BLACK);
            ((TextView) item.findViewById(R.id.time_list_View)).setTextColor(Color.BLACK);
        } else {
            ((CardView) item).setCardBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));
            ((TextView) item.findViewById(R.id.display_name_list_item)).setTextColor(Color.WHITE);
            ((TextView) item.findViewById(R.id.message_list_item)).setTextColor(Color.WHITE);
            ((TextView) item.findViewById(R.id.time_list_View)).setTextColor(Color.WHITE);
        }
    }

    public void bind(Chat mChat) {
        String num = mChat.getPhone();
        multiSelector.addView(item);
        // Recolors on every bind because a recycled row keeps the colors of the chat it showed
        // before.
        setSelected(multiSelector.isSelected(num));

        ProfilePicture.load(num, aCtx, dpView, ProfilePicture.MODE_THUMBNAIL);

        // Selection is keyed by phone rather than adapter position, so it survives recycling; the
        // first long press also switches the selector into selection mode.
        item.setOnLongClickListener(v -> {
            if (!multiSelector.isSelectable()) {
                multiSelector.setSelectable(true);
            }

            if (multiSelector.isSelected(num)) {
                multiSelector.setSelected(num, false);
                setSelected(false);
            } else {
                multiSelector.setSelected(num, true);
                setSelected(true);
            }
            return true;
        });

        // Works in both modes, so the avatar opens the profile even while rows are being selected.
        dpView.setOnClickListener(v -> {
            Intent in = new Intent(ctx, ProfileActivity.class);
            in.putExtra("phone", mChat.getPhone());
            in.putExtra("name", sharedPreferences.getString(mChat.getPhone(), mChat.getPhone()));

            v.getContext().startActivity(in);
        });

        constraint_view.setOnClickListener(v -> {
            // In selection mode a tap is routed to the long-press handler, so it toggles this row
            // instead of opening the chat.
            if (!multiSelector.isSelectable()) {
                Intent in = new Intent(ctx, ChatActivity.class);
                in.putExtra("phone", mChat.getPhone());
                in.putExtra("time", mChat.getTime());
                in.putExtra("received", mChat.getMessage());
                in.putExtra("new", true);
                in.putExtra("name", sharedPreferences.getString(mChat.getPhone(), mChat.getPhone()));

                v.getContext().startActivity(in);
            } else {
                item.performLongClick();
            }
        });

        // Forwards to the card's handler so a long press anywhere on the row toggles selection.
        constraint_view.setOnLongClickListener(v -> {
            item.performLongClick();
            return true;
        });


        messageView.setText(mChat.getMessage());

        // A null read flag counts as read, so only an explicit false makes the row bold.
        if (mChat.getRead() == null || mChat.getRead()) {
            messageView.setTypeface(null, Typeface.NORMAL);
            nameView.setTypeface(null, Typeface.NORMAL);
        } else {
            messageView.setTypeface(null, Typeface.BOLD);
            nameView.setTypeface(null, Typeface.BOLD);
        }

        if (mChat.getTime() != null) {
            // formatSameDayTime shows only the time for a message from today and only a short date
            // otherwise, e.g. a message at 09:15 today shows "9:15 AM" while one from yesterday
            // shows a date.
            String time = DateUtils.formatSameDayTime(mChat.getTime(), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT).toString();
            timeView.setText(time);
        } else {
            timeView.setText("");
        }

        // Sets a title immediately so the row is never blank while the Firebase read is pending.
        nameView.setText(sharedPreferences.getString(mChat.getPhone(), mChat.getPhone()));

        // requireNonNull throws a NullPointerException if the holder was built without the user's
        // phone.
        FirebaseDatabase.getInstance().getReference("contacts")
                .child(Objects.requireNonNull(userPhone))
                .child(mChat.getPhone()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The snapshot key is the chat's phone number, so this replaces only a title
                    // that is still the bare number; a cached name from preferences is left alone.
                    if (nameView.getText().equals(dataSnapshot.getKey()))
                        nameView.setText(dataSnapshot.getValue(String.class));
                } else {
                    // Same guard for the device lookup: a name from the cache or from Firebase is
                    // never overwritten.
                    if (nameView.getText().equals(mChat.getPhone())) {
                        String phoneName = getContactName(mChat.getPhone(), ctx);
                        if (!phoneName.equals("")) {
                            nameView.setText(phoneName);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void setSelected(boolean selected) {
        setSelected(selected, item, ctx);
    }

    private String getContactName(String phone, Context context) {
        // Returns "" without READ_CONTACTS; otherwise the display name of the first address-book
        // match, or "" if there is none.
        int responseCode = context.checkCallingOrSelfPermission("android.permission.READ_CONTACTS");
        if (responseCode != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String name = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }
}
