/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout: what the app calls on a pull-to-refresh /
 * load-more container (implemented by SmartRefreshLayout).
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

    /** Colour resources: the first fills header and footer, the second draws on them. */
    void setPrimaryColorsId(int... colorIds);

    void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    void finishRefresh();

    /** Ends the refresh either way; success does not change what is shown. */
    void finishRefresh(boolean success);

    void finishLoadMore();

    void finishLoadMore(boolean success);

    /** Ends the load and stops further load-more until the next refresh. */
    void finishLoadMoreWithNoMoreData();
}
