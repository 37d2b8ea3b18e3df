package io.lanlavia.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of rows of one layout: a holder is made for each row view and each item is bound to one.
 * setItems replaces the whole list.
 */
public class RowAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    public interface HolderFactory<H> {
        H create(View row);
    }

    public interface Binder<T, H> {
        void bind(H holder, T item);
    }

    private final int layout;
    private final HolderFactory<H> factory;
    private final Binder<T, H> binder;
    /**
     * Starts empty, so the count is 0 before the first setItems.
     */
    private List<T> items = new ArrayList<>();

    public RowAdapter(int layout, HolderFactory<H> factory, Binder<T, H> binder) {
        this.layout = layout;
        this.factory = factory;
        this.binder = binder;
    }

    /**
     * The list is kept as given, not copied, and every row redraws. A later change to it needs
     * another setItems.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: RecyclerView attaches the row itself, and the parent only
        // supplies layout params.
        return factory.create(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        binder.bind(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
