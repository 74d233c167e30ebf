/*
 * Generic base for list adapters that keeps items in an ArrayList and leaves getView to
 * subclasses. Every mutator changes the list and then calls notifyDataSetChanged, even when the
 * argument is null and nothing was added.
 */
package com.melnonia.aiacn.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items = new ArrayList<>();

    /**
     * Decides whether a list entry and a given item count as the same for updateItem.
     */
    public interface ItemComparator<T> {
        boolean matches(T lhs, T rhs);
    }

    public ListBaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null instead of throwing outside the list. With 3 items, positions -1 and 3 both
        // give null.
        if (position >= 0 && position <= items.size() - 1) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A null list clears the adapter without adding anything.
     */
    public void replaceItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        if (item != null) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * indexOf finds the entry by equals. The list is redrawn only when that entry also passes the
     * comparator, and the stored entry is never replaced.
     */
    public void updateItem(T item, ItemComparator comparator) {
        if (item != null && comparator != null) {
            int i = items.indexOf(item);
            if (i != -1 && comparator.matches(items.get(i), item)) {
                notifyDataSetChanged();
            }
        }
    }

}
