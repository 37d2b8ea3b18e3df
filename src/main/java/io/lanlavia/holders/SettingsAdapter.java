/*
 * Shows a fixed array of Setting entries in a RecyclerView, one row per element in array order.
 * Each row shows the setting's name and an icon loaded through Glide. Tapping a row runs that
 * setting's Runnable on the UI thread.
 */
package io.lanlavia.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.lanlavia.GlideApp;
import io.lanlavia.R;
import io.lanlavia.elements.Setting;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsItemHolder> {
    /**
     * Used as given; its length is the item count, so the list never changes unless the adapter is
     * rebuilt.
     */
    private Setting[] set;
    private Context context;

    public SettingsAdapter(Setting[] set, Context ctx) {
        this.set = set;
        context = ctx;
    }

    @NonNull
    @Override
    public SettingsItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_item, parent, false);

        // Passes the adapter's context rather than the parent's, so Glide loads are tied to that
        // context's lifecycle.
        return new SettingsItemHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsItemHolder holder, int position) {
        holder.bind(set[position]);
    }

    @Override
    public int getItemCount() {
        return set.length;
    }
    
    public static class SettingsItemHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;
        private View container;
        private ImageView iconView;
        private Context context;

        SettingsItemHolder(@NonNull View itemView, Context ctx) {
            super(itemView);

            mTextView = itemView.findViewById(R.id.name_settings_item);
            container = itemView;
            iconView = itemView.findViewById(R.id.icon_settings_item);
            context = ctx;
        }

        public void bind(Setting setting) {
            mTextView.setText(setting.getName());
            // The listener is reset on each bind, so a recycled row runs the Runnable of the
            // setting it now shows.
            container.setOnClickListener(v -> setting.getRunnable().run());

            // Glide loads the icon asynchronously into the view.
            GlideApp.with(context).load(setting.getImageResource()).into(iconView);
        }
    }
}
