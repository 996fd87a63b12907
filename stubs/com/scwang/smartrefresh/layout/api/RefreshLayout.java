// Stand-in for SmartRefreshLayout's layout interface. There is no over-scroll and no load-more here (the app sets
// no load-more listener), so those settings are accepted and have no effect.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    void setEnableRefresh(boolean enabled);

    void setOnRefreshListener(OnRefreshListener listener);

    void setPrimaryColorsId(int... colorIds);

    void autoRefresh();

    void finishRefresh();

    default void setEnableLoadMore(boolean enabled) {}

    default void setEnableAutoLoadMore(boolean enabled) {}

    default void setEnableLoadMoreWhenContentNotFull(boolean enabled) {}

    default void setEnableOverScrollDrag(boolean enabled) {}

    default void setEnableOverScrollBounce(boolean enabled) {}

    default void setEnableScrollContentWhenRefreshed(boolean enabled) {}
}
