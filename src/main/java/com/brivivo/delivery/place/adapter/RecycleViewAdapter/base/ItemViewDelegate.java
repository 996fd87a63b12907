/*
 * One item type of a RecyclerView: it supplies its layout, claims matching items through
 * isForViewType, and binds data in convert.
 */
package com.brivivo.delivery.place.adapter.RecycleViewAdapter.base;

/**
 * RecyclerView的item布局是一个代理
 */
public interface ItemViewDelegate<T> {

    /**
     * 根据viewType确定布局文件
     */
    int getItemViewLayoutId();
    boolean isForViewType(T item, int position);
    /**
     * 把holder和item一起传到Delegate，自己去处理数据绑定
     */
    void convert(ViewHolder holder, T t, int position);
}
