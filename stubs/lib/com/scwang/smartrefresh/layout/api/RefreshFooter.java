/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshFooter: a View shown below the content while it is
 * pulled up and while loading more.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {

    /** colors[0] fills the footer, colors[1] draws on it. */
    void setPrimaryColors(int... colors);

    /** Starts or stops the loading animation. */
    void setAnimating(boolean animating);
}
