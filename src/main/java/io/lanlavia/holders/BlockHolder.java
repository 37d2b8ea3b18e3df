/*
 * Shows one blocked number as a list row, with its profile thumbnail and a display name that
 * starts as the number. The name is then read once from the signed-in user's Firebase "contacts"
 * node, and if that has no entry, from the device address book. Tapping or long-pressing the row
 * asks for confirmation and then deletes the number from the user's "blocks" node. The one-element
 * name array is shared by the dialog lambda and the async callback, so the dialog always quotes
 * the latest known name.
 */
package io.lanlavia.holders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.lanlavia.R;
import io.lanlavia.elements.Block;
import io.lanlavia.utils.ProfilePicture;
import io.lanlavia.utils.SyncAdapter;

import java.util.Objects;

public class BlockHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final ImageView dpView;
    private final TextView numberView;
    private final View item;
    private final Context ctx;
    /**
     * ctx is used for dialogs, strings and the address-book query, while aCtx is only handed to
     * the profile picture loader.
     */
    private final Context aCtx;

    public BlockHolder(@NonNull View itemView, Context context, Context actx) {
        super(itemView);
        aCtx = actx;
        ctx = context;
        dpView = itemView.findViewById(R.id.bvContactImage);
        nameView = itemView.findViewById(R.id.bvContactName);
        numberView = itemView.findViewById(R.id.bvPhoneNumber);
        item = itemView;
    }

    public void bind(Block block) {
        String bPhone = block.getPhone();
        // Starts as the phone number, so the title and the unblock prompt show the number until a
        // name is found.
        final String[] name = {block.getPhone()};

        item.setOnClickListener(v -> new AlertDialog.Builder(ctx)
                .setMessage(ctx.getString(R.string.unblock_confirmation_prefix) + name[0] + ctx.getString(R.string.unblock_confirmation_sufix))
                .setPositiveButton(ctx.getString(R.string.yes), (dialog, which) -> {
                    // The path is blocks/<own phone>/<blocked phone>; requireNonNull throws a
                    // NullPointerException if no user is signed in or the account has no phone
                    // number.
                    FirebaseDatabase.getInstance().getReference("blocks")
                            .child(Objects.requireNonNull(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getPhoneNumber()))
                            .child(bPhone).removeValue();
                })
                .setNegativeButton(ctx.getString(R.string.no), (dialog, which) -> dialog.dismiss())
                .create().show());

        // Long press reuses the click listener, so both gestures open the same dialog;
        // performClick returns true because a listener is set, which marks the long press as
        // consumed.
        item.setOnLongClickListener(v -> item.performClick());

        ProfilePicture.load(bPhone, aCtx, dpView, ProfilePicture.MODE_THUMBNAIL);

        nameView.setText(name[0]);
        numberView.setText(bPhone);

        // Reads contacts/<own phone>/<blocked phone> once; the listener is not kept after the
        // first answer.
        FirebaseDatabase.getInstance().getReference("contacts")
                .child(Objects.requireNonNull(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getPhoneNumber()))
                .child(bPhone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // An answer for a block that this row no longer shows is dropped.
                if (!bPhone.equals(numberView.getText().toString())) return;
                if (dataSnapshot.exists()) {
                    // The stored value under that key is the name string itself.
                    name[0] = dataSnapshot.getValue(String.class);
                    nameView.setText(name[0]);
                } else {
                    // Falls back to the device contacts; an empty result (no permission or no
                    // match) leaves the number as the title.
                    String phoneName = getContactName(bPhone, ctx);
                    if (!phoneName.equals("")) {
                        name[0] = phoneName;
                        nameView.setText(name[0]);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private String getContactName(String phone, Context context) {
        // Without READ_CONTACTS it returns "" at once, which callers treat as "no name".
        int responseCode = context.checkCallingOrSelfPermission("android.permission.READ_CONTACTS");
        if (responseCode != PackageManager.PERMISSION_GRANTED){
            return "";
        }
        // PhoneLookup matches the number against stored numbers; Uri.encode escapes characters
        // such as '+' or spaces so they survive in the path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phone));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String name = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            // Only the first matching row's display name is used; with no match the name stays "".
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }

        // Runs after every lookup that had permission, whether or not a name was found.
        SyncAdapter.restartSync(ctx);
        return name;
    }
}
