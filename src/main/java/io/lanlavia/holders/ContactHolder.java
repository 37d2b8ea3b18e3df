/*
 * Binds one contact row with its name, number and thumbnail, and shares multi-selection through a
 * MultiSelector keyed by phone. The row has two tap behaviours, chosen by the "block" extra of the
 * hosting ContactsActivity's intent. With the extra set, a confirmed tap deletes the user's
 * messages with that number. Only after that deletion succeeds does it write blocks/<user>/<phone>
 * = true and drop the number from the local "chat" preferences. Without the extra, a tap opens
 * ChatActivity for the number. In selection mode either tap toggles the row instead.
 */
package io.lanlavia.holders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import io.lanlavia.R;
import io.lanlavia.activities.ChatActivity;
import io.lanlavia.activities.ContactsActivity;
import io.lanlavia.activities.ProfileActivity;
import io.lanlavia.elements.Contact;
import io.lanlavia.utils.MultiSelector;
import io.lanlavia.utils.ProfilePicture;

public class ContactHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final ImageView dpView;
    private final TextView numberView;
    private final View item;
    private final Context ctx;
    private final Context aCtx;
    /**
     * Overwritten on each bind; the listeners read this field when they fire, so they always act
     * on the contact currently shown.
     */
    private String phone;
    private MultiSelector multiSelector;
    /**
     * The signed-in user's number, used as the first key under both "messages" and "blocks".
     */
    private String userPhone;
    private final View constraint_view;

    public ContactHolder(@NonNull View itemView, Context context, Context actx, String uPhone, MultiSelector ms) {
        super(itemView);
        aCtx = actx;
        ctx = context;
        dpView = itemView.findViewById(R.id.cvContactImage);
        nameView = itemView.findViewById(R.id.tvContactName);
        numberView = itemView.findViewById(R.id.tvPhoneNumber);
        item = itemView;
        constraint_view = itemView.findViewById(R.id.tvItem);
        multiSelector = ms;
        userPhone = uPhone;
    }

    /**
     * Static so a row View can be recolored without its holder; the view must be a CardView
     * holding both text views.
     */
    public static void setSelected(boolean selected, View item, Context ctx) {
        if (!selected) {
            ((CardView) item).setCardBackgroundColor(Color.WHITE);
            ((TextView) item.findViewById(R.id.tvContactName)).setTextColor(Color.BLACK);
            ((TextView) item.findViewById(R.id.tvPhoneNumber)).setTextColor(Color.BLACK);
        } else {
            ((CardView) item).setCardBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));
            ((TextView) item.findViewById(R.id.tvContactName)).setTextColor(Color.WHITE);
            ((TextView) item.findViewById(R.id.tvPhoneNumber)).setTextColor(Color.WHITE);
        }
    }

    public void bind(Contact contact) {
        phone = contact.getPhone();
        multiSelector.addView(item);
        // Recolors on every bind so a recycled row does not keep the previous contact's highlight.
        setSelected(multiSelector.isSelected(phone));

        // The contact's display name, used as the row title and passed to the profile screen.
        String name = contact.getName();

        // The first long press turns selection mode on; each long press then flips this phone's
        // selected state and its colors.
        item.setOnLongClickListener(v -> {
            if (!multiSelector.isSelectable()) {
                multiSelector.setSelectable(true);
            }

            if (multiSelector.isSelected(phone)) {
                multiSelector.setSelected(phone, false);
                setSelected(false);
            } else {
                multiSelector.setSelected(phone, true);
                setSelected(true);
            }
                return true;
        });

        // ctx must be a ContactsActivity or the cast throws; missing extras or a false "block"
        // flag select the chat-opening mode.
        Bundle bundle = ((ContactsActivity) ctx).getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("block")) {
            constraint_view.setOnClickListener(v -> {
                if (!multiSelector.isSelectable()) {
                    new AlertDialog.Builder(ctx)
                            .setMessage(ctx.getString(R.string.block_contact_q))
                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                // The block entry is written only in the success listener, so if
                                // deleting messages/<user>/<phone> fails nothing is blocked and
                                // the local entry stays.
                                FirebaseDatabase.getInstance().getReference("messages")
                                        .child(userPhone)
                                        .child(phone)
                                        .removeValue().addOnSuccessListener(command -> {
                                    SharedPreferences preferences = aCtx.getSharedPreferences("chat", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();

                                    FirebaseDatabase.getInstance().getReference("blocks")
                                            .child(userPhone)
                                            .child(phone)
                                            .setValue(true);
                                    // Drops this number's entry from the "chat" preferences;
                                    // apply() writes to disk asynchronously.
                                    editor.remove(phone);
                                    editor.apply();
                                });
                            })
                            .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss()).create().show();
                } else {
                    item.performLongClick();
                }
            });
        } else {
            constraint_view.setOnClickListener(v -> {
                if (!multiSelector.isSelectable()) {
                    // Only the phone is passed here.
                    Intent in = new Intent(ctx, ChatActivity.class);
                    in.putExtra("phone", phone);
                    ctx.startActivity(in);
                } else {
                    item.performLongClick();
                }
            });
        }

        // The avatar opens the profile in every mode, passing the name captured at bind time.
        dpView.setOnClickListener(v -> {
            Intent in = new Intent(ctx, ProfileActivity.class);
            in.putExtra("phone", phone);
            in.putExtra("name", name);

            v.getContext().startActivity(in);
        });

        // Forwards so a long press on the inner view toggles selection just like one on the card.
        constraint_view.setOnLongClickListener(v -> {
            item.performLongClick();
            return true;
        });

        ProfilePicture.load(phone, aCtx, dpView, ProfilePicture.MODE_THUMBNAIL);

        nameView.setText(name);
        numberView.setText(phone);
    }

    private void setSelected(boolean selected) {
        setSelected(selected, item, ctx);
    }
}
