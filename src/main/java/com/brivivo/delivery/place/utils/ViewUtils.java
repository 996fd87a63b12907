/*
 * Wires a SwipeRefreshLayout around a ScrollView so that a pull-down runs the caller's refresh
 * callback. Pull-to-refresh stays enabled only while the scroll view is at its top.
 */
package com.brivivo.delivery.place.utils;

import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ViewUtils {
    /**
     * 该类为工具类,不能实例化
     */
    private ViewUtils(){};

    /**
     * Adds a new scroll listener on every call, while the refresh listener replaces any earlier
     * one.
     */
    public static void SwipeAndScorllSlide(final SwipeRefreshLayout swipeRefreshLayout, final ScrollView sv,final ViewRefreshClick viewClick){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden before the callback runs, so the callback must show any
                // progress itself.
                swipeRefreshLayout.setRefreshing(false);
                viewClick.viewRefreshClick();
            }
        });
        // 通过设置滚动监听控制SwipeRefreshLayout是否可以被下拉
        sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // 是否能向上滑动，false表示可以滑动
                boolean b = sv.getScrollY() == 0;
                // SwipeRefreshLayout是否可用
                swipeRefreshLayout.setEnabled(b);
            }
        });
    }

    /**
     * Implemented by callers to reload their data on pull-to-refresh.
     */
    public interface ViewRefreshClick{
        /**
         * 布局下拉刷新的点击事件
         */
        public void viewRefreshClick();
    }

}
