/*
 * Adds a pull-down header and a tap-or-scroll footer to a ListView, both as plain text views whose
 * heights are changed directly. Touch moves at the top grow the header. Releasing past
 * refreshHeight sets refreshing and calls onRefresh, and the caller ends it with stopRefresh. The
 * footer calls onLoadMore, and the caller ends that with stopLoadMore. While loading, refreshing
 * or disabled, no new load starts.
 */
package com.brivivo.delivery.place.weight.xList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh (drag down at the top, release past the header height) and a
 * "加载更多" footer that loads the next page when tapped or scrolled to.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private final TextView header, footer;
    /**
     * 60 dp: the pull distance that triggers a refresh, and also the height the header stays at
     * while refreshing.
     */
    private final int refreshHeight;
    private IXListViewListener listener;
    /**
     * pullLoad turns the footer on. refreshing and loading stay true until the caller's stop
     * method clears them.
     */
    private boolean pullLoad, refreshing, loading;
    private int headerHeight;
    /**
     * -1 means no gesture is being tracked.
     */
    private float lastY = -1;
    private String refreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // The header starts at zero height and cannot be selected.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, (int) (15 * density), 0, (int) (15 * density));
        footer.setText("加载更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer stays at zero height until setPullLoadEnable(true).
        footer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        setHeight(footer, enable ? LayoutParams.WRAP_CONTENT : 0);
    }

    public void stopRefresh() {
        // Only a running refresh collapses the header, so calling this while idle does nothing.
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("加载更多");
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    private void setHeaderHeight(int height) {
        headerHeight = height;
        // The label shows "refreshing" first, then "release" once the pull passes refreshHeight,
        // and otherwise "pull down". The last update time is added on a second line when one has
        // been set.
        header.setText((refreshing ? "正在刷新..." : height > refreshHeight ? "松开刷新数据" : "下拉刷新")
                + (refreshTime.isEmpty() ? "" : "\n上次更新时间：" + refreshTime));
        setHeight(header, height);
    }

    // The ListView keeps its row type in these params, so they are changed in place, not replaced.
    private static void setHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    private void startLoadMore() {
        // A load starts only when the footer is enabled, nothing else is running and a listener is
        // set, so repeated taps or scroll stops don't start a second load.
        if (pullLoad && !loading && !refreshing && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If a gesture arrives without a down event, its first position becomes the reference
        // point.
        if (lastY == -1) lastY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header only changes while the first row is showing, and then only when it is
                // already open or the finger moves down.
                if (getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
                    // The pull is damped: 90 px of finger movement opens the header by 50 px. It
                    // never goes below zero.
                    setHeaderHeight(Math.max(0, (int) (headerHeight + dy / 1.8f)));
                    // Keeps the list pinned to the top so the growing header stays in view.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (headerHeight > 0) {
                    boolean pulled = headerHeight > refreshHeight && listener != null;
                    if (pulled) refreshing = true;
                    // refreshing is set before the height changes, so the header parks at
                    // refreshHeight with the refreshing label. A short pull with no refresh
                    // running collapses it to zero.
                    setHeaderHeight(refreshing ? refreshHeight : 0);
                    // The listener is called after the header has settled.
                    if (pulled) listener.onRefresh();
                }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires when the scroll stops with the
        // last row, the footer, in view.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
