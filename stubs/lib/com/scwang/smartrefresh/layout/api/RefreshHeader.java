/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshHeader: a View shown above the content while it is
 * pulled down and while refreshing.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {

    /** colors[0] fills the header, colors[1] draws on it. */
    void setPrimaryColors(int... colors);

    /** Starts or stops the refreshing animation. */
    void setAnimating(boolean animating);
}
