/*
 * Narrows the multi-type adapter to one layout. The constructor registers a single delegate that
 * accepts every item and forwards binding to the abstract convert, so every row gets view type 0
 * and the same layout.
 */
package com.brivivo.delivery.place.adapter.RecycleViewAdapter;

import android.content.Context;

import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ItemViewDelegate;
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Always true, so this delegate matches every item and getItemViewType never
                // throws.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    /**
     * The argument may be the adapter's own list, so it is copied before clearing.
     */
    public void ReplaceAll(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        mDatas.clear();
        mDatas.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Clears in place, so the list object given to the constructor is the one emptied.
     */
    public void removeAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
