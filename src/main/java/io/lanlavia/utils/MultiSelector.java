/*
 * Tracks which list items are selected and drives a support action mode on MainActivity or
 * ContactsActivity. setSelectable(true) opens the mode, and setSelected adds or removes item keys
 * while keeping the mode title at the selection count. Removing the last key finishes the mode,
 * whose destroy callback calls deselectAll to clear the keys and reset every registered view
 * through the matching holder. The menu actions read the keys as phone numbers: after a confirm
 * dialog they remove the Firebase message threads, and may block the numbers, before dropping
 * local chat entries and closing the mode.
 */
package io.lanlavia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import io.lanlavia.R;
import io.lanlavia.activities.ContactsActivity;
import io.lanlavia.activities.MainActivity;
import io.lanlavia.holders.ChatHolder;
import io.lanlavia.holders.ContactHolder;

import java.util.ArrayList;
import java.util.Objects;

public class MultiSelector {
    /**
     * Selected keys with no duplicates, because setSelected checks contains before adding; the
     * action handlers treat each key as a phone number.
     */
    final ArrayList<String> items = new ArrayList<>();
    final AppCompatActivity activity;
    /**
     * Set in onCreateActionMode and nulled in onDestroyActionMode, so non-null means a mode is
     * currently open.
     */
    ActionMode mActionMode;
    /**
     * Views reset to unselected by deselectAll; addView keeps them unique, and nothing here ever
     * removes them.
     */
    private final ArrayList<View> views = new ArrayList<>();
    private boolean selectable;

    public MultiSelector(AppCompatActivity activity) {
        this.activity = activity;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Passing true starts a fresh action mode on each call, while passing false finishes any open
     * mode, which runs onDestroyActionMode and so deselectAll.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (selectable) {
            activity.startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    mActionMode = mode;
                    // An exact class comparison, so a subclass of either activity gets no menu and
                    // is not told about the mode.
                    if (activity.getClass() == MainActivity.class) {
                        inflater.inflate(R.menu.menu_main_context, menu);
                        ((MainActivity) activity).setActionMode(mode);
                    }
                    if (activity.getClass() == ContactsActivity.class) {
                        inflater.inflate(R.menu.menu_contacts_context, menu);
                        ((ContactsActivity) activity).setActionMode(mode);
                    }
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false reports that the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (activity.getClass() == MainActivity.class) {
                        // A new editor on each click; it removes the "chat" preference entries
                        // keyed by each selected phone number.
                        final SharedPreferences.Editor chatEditor = activity.getApplicationContext().getSharedPreferences("chat", Context.MODE_PRIVATE).edit();
                        switch (item.getItemId()) {
                            case R.id.action_block_chat_context:
                                // Blocking first deletes messages/<own number>/<phone> and, only
                                // once that succeeds, writes blocks/<own number>/<phone> = true;
                                // the local chat entry is removed straight away whatever the
                                // remote outcome.
                                new AlertDialog.Builder(activity).setMessage(R.string.confirm_multi_block)
                                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                                            for (String phone : items) {
                                                // Both requireNonNull calls throw if no user is
                                                // signed in or the user has no phone number.
                                                FirebaseDatabase.getInstance().getReference("messages").child(Objects.requireNonNull(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getPhoneNumber())).child(phone).removeValue().addOnSuccessListener(aVoid -> FirebaseDatabase.getInstance().getReference("blocks").child(Objects.requireNonNull(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getPhoneNumber())).child(phone).setValue(true));
                                                chatEditor.remove(phone);
                                            }
                                            chatEditor.apply();
                                            // Finishing runs onDestroyActionMode, which empties
                                            // items, so it has to come after the loop has read
                                            // every number.
                                            mode.finish();
                                        }).setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss()).create().show();
                                return true;

                            case R.id.action_delete_chat_context:
                                new AlertDialog.Builder(activity).setMessage(R.string.confirm_multi_delete)
                                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                                            for (String phone : items) {
                                                // Delete removes the message thread only and writes
                                                // no block entry.
                                                FirebaseDatabase.getInstance().getReference("messages").child(Objects.requireNonNull(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getPhoneNumber())).child(phone).removeValue();
                                                chatEditor.remove(phone);
                                            }
                                            chatEditor.apply();
                                            mode.finish();
                                        }).setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss()).create().show();
                                return true;

                            default:
                                return false;
                        }
                    } else if (activity.getClass() == ContactsActivity.class) {
                        final SharedPreferences.Editor chatEditor = activity.getApplicationContext().getSharedPreferences("chat", Context.MODE_PRIVATE).edit();
                        switch (item.getItemId()) {
                            // The contacts screen offers only blocking, using the same
                            // delete-then-block order as the chat screen.
                            case R.id.action_block_contact_context:
                                new AlertDialog.Builder(activity).setMessage(R.string.confirm_multi_block)
                                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                                            for (String phone : items) {
                                                FirebaseDatabase.getInstance().getReference("messages").child(Objects.requireNonNull(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getPhoneNumber())).child(phone).removeValue().addOnSuccessListener(aVoid -> FirebaseDatabase.getInstance().getReference("blocks").child(Objects.requireNonNull(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getPhoneNumber())).child(phone).setValue(true));
                                                chatEditor.remove(phone);
                                            }
                                            chatEditor.apply();
                                            mode.finish();
                                        }).setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss()).create().show();
                                return true;

                            default:
                                return false;
                        }
                    } else {
                        return false;
                    }
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clears the selection and resets the registered views before dropping the
                    // mode reference and telling the activity there is no mode.
                    deselectAll();
                    mActionMode = null;
                    if (activity.getClass() == MainActivity.class) {
                        ((MainActivity) activity).setActionMode(null);
                    }
                    if (activity.getClass() == ContactsActivity.class) {
                        ((ContactsActivity) activity).setActionMode(null);
                    }
                }
            });
        } else {
            // With no open mode, turning selection off only changes the flag.
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }
    }

    /**
     * For example, with items [a, b], deselecting a leaves [b] and sets the title to "1".
     * Deselecting b leaves [], turns selectable off and finishes the mode, so the title is not
     * updated again.
     */
    public void setSelected(String item, boolean selected) {
        if (selected) {
            if (!items.contains(item)) {
                items.add(item);
            }
        } else {
            items.remove(item);
            if (items.isEmpty()) {
                setSelectable(false);
            }
        }
        if (mActionMode != null && isSelectable()) {
            mActionMode.setTitle(String.valueOf(items.size()));
        }
    }

    public boolean isSelected(String item) {
        // The selection is matched with String.equals, so two equal strings from different rows
        // count as the same item.
        return items.contains(item);
    }

    final void deselectAll() {
        // Walks backwards because each setSelected call removes that key from items; with no
        // duplicates the removed entry is index i, so lower indices stay valid.
        for (int i = items.size() - 1; i >= 0; i--) {
            setSelected(items.get(i), false);
        }
        // Registered views are reset to look unselected but stay in the list for later passes.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (activity.getClass() == MainActivity.class) {
                ChatHolder.setSelected(false, views.get(i), activity.getBaseContext());
            }
            if (activity.getClass() == ContactsActivity.class) {
                ContactHolder.setSelected(false, views.get(i), activity.getBaseContext());
            }
        }
    }

    public void addView(View view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }
}
