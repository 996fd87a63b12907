// Stand-in for SmartRefreshLayout 1.x: a vertical layout around its content that applies the global initializer
// and header creator, and calls the refresh listener on autoRefresh() or on a downward pull while the content is
// at its top, showing the header until finishRefresh(). Nothing happens while refresh is disabled.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshInitializer initializer;
    private static DefaultRefreshHeaderCreator headerCreator;
    private OnRefreshListener listener;
    private boolean enableRefresh = true, refreshing;
    private int[] colorIds;
    private View header, content;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (initializer != null) initializer.initialize(context, this);
    }

    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer i) {
        initializer = i;
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    /**
     * The creator is ignored in this stub and no footer is ever built, unlike SmartRefreshLayout,
     * which uses it for the load-more footer.
     */
    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        if (headerCreator == null) return;
        header = headerCreator.createRefreshHeader(getContext(), this).getView();
        header.setVisibility(GONE);
        if (colorIds != null) {
            header.setBackgroundColor(getResources().getColor(colorIds[0]));
            if (colorIds.length > 1 && header instanceof TextView) ((TextView) header).setTextColor(getResources().getColor(colorIds[1]));
        }
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPrimaryColorsId(int... colorIds) {
        // Colours set after inflation never reach the header in this stub, while
        // SmartRefreshLayout applies them to its header at once.
        this.colorIds = colorIds;
    }

    @Override
    public void autoRefresh() {
        if (!enableRefresh || refreshing) return;
        refreshing = true;
        if (header != null) header.setVisibility(VISIBLE);
        if (listener != null) listener.onRefresh(this);
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
        if (header != null) header.setVisibility(GONE);
    }

    private boolean pulled(MotionEvent e) {
        return enableRefresh && !refreshing && (content == null || !content.canScrollVertically(-1))
                && e.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && pulled(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_UP && pulled(e)) autoRefresh();
        return true;
    }
}
