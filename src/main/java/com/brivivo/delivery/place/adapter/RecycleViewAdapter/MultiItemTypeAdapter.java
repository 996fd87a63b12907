/*
 * RecyclerView adapter that picks a layout per item through an ItemViewDelegateManager.
 * getItemViewType asks the manager which delegate matches the item, and onCreateViewHolder
 * inflates that delegate's layout. onBindViewHolder hands the holder back to the same delegate by
 * the holder's view type. Delegates must be added before the first layout, and mDatas is the list
 * the caller passed in.
 */
package com.brivivo.delivery.place.adapter.RecycleViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ItemViewDelegate;
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ItemViewDelegateManager;
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ViewHolder;

import java.util.List;

public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    protected ItemViewDelegateManager<T> mItemViewDelegateManager = new ItemViewDelegateManager<>();
    protected OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        return mItemViewDelegateManager.getItemViewType(mDatas.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, mItemViewDelegateManager.getItemViewLayoutId(viewType));
        // Listeners are attached once per holder, not on each bind. The position is read at click
        // time with getAdapterPosition, so it follows moves and can be NO_POSITION (-1) while an
        // update is pending.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener this returns false, so the long press is not consumed.
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mItemViewDelegateManager.convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mItemViewDelegateManager.addDelegate(delegate);
        // Returns this so delegate registrations can be chained.
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
