package io.lanlavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.lanlavia.R;
import io.lanlavia.elements.Block;
import io.lanlavia.holders.BlockHolder;
import io.lanlavia.holders.RowAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The numbers this user blocked (blocks/{own phone}), kept live. A tap offers to unblock one; the
 * menu blocks another through ContactsActivity in block mode.
 */
public class BlockedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar(findViewById(R.id.toolbar));

        RowAdapter<Block, BlockHolder> adapter = new RowAdapter<>(R.layout.block_list_item,
                row -> new BlockHolder(row, this, getApplicationContext()), BlockHolder::bind);
        ((RecyclerView) findViewById(R.id.list)).setAdapter(adapter);
        // Throws if no user is signed in or the account has no phone number.
        String phone = Objects.requireNonNull(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getPhoneNumber());
        // A lasting value listener, not a single read, so every change to blocks/{phone} refires
        // onDataChange with the whole set, and an unblock shows at once.
        FirebaseDatabase.getInstance().getReference("blocks").child(phone).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                List<Block> blocks = new ArrayList<>();
                // Only the child keys are used, each one a blocked number; stored values are
                // ignored. A missing node gives an empty list.
                for (DataSnapshot block : snapshot.getChildren()) {
                    blocks.add(new Block(block.getKey()));
                }
                adapter.setItems(blocks);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blocked, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_block_a_contact) {
            // The "block" extra makes a tap in ContactsActivity block the contact instead of
            // opening a chat.
            startActivity(new Intent(this, ContactsActivity.class).putExtra("block", true));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
