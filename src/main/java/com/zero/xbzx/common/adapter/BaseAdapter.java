package com.zero.xbzx.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<T> items = new ArrayList<>();
    private LayoutInflater inflater;

    public BaseAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The caller's list becomes the backing list without a copy, so later changes to it show up in
     * the adapter. With null the adapter is left empty. The previous list, unless it is the one
     * passed in, is cleared first, which also empties a list the caller passed in earlier.
     */
    public void setItems(@Nullable List<T> items) {
        if (this.items != items) {
            this.items.clear();
        }
        if (null != items) {
            this.items = items;
        }
        notifyDataSetChanged();
    }


    public void addItems(@Nullable List<T> items) {
        if (items != null && items.size() > 0) {
            // Taken before addAll so the notified range starts at the first new item. For example,
            // with 3 old items and 2 new ones, positions 3 to 4 are notified.
            int start = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(start, items.size());
        }
    }

    public void addItem(@Nullable T item) {
        if (item != null) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void insertItem(@Nullable T item, int position) {
        if (item != null) {
            // position must lie in 0..size, or List.add throws IndexOutOfBoundsException.
            items.add(position, item);
            notifyItemInserted(position);
        }
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @NonNull
    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }
}
