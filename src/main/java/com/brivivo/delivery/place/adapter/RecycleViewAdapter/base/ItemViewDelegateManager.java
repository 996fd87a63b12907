/*
 * Maps view-type ints to delegates. Each delegate is stored under the count at the time it is
 * added, so the first gets 0, the second 1, and so on.
 */
package com.brivivo.delivery.place.adapter.RecycleViewAdapter.base;

import android.util.SparseArray;

public class ItemViewDelegateManager<T> {
    private final SparseArray<ItemViewDelegate<T>> delegates = new SparseArray<>();

    public void addDelegate(ItemViewDelegate<T> delegate) {
        delegates.put(delegates.size(), delegate);
    }

    public int getItemViewType(T item, int position) {
        // Delegates are asked in insertion order and the first match wins; when none matches, an
        // exception naming the position is thrown.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate for position " + position);
    }

    public int getItemViewLayoutId(int viewType) {
        return delegates.get(viewType).getItemViewLayoutId();
    }

    public void convert(ViewHolder holder, T item, int position) {
        delegates.get(holder.getItemViewType()).convert(holder, item, position);
    }
}
