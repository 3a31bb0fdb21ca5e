/*
 * Stand-in for FlowingDrawer (com.mxn.soul.flowingdrawer_core) on androidx DrawerLayout: the second
 * child is the menu, a start drawer; swiping it open is off until setTouchMode with a mode other than 0.
 */
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class FlowingDrawer extends DrawerLayout {

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((LayoutParams) getChildAt(1).getLayoutParams()).gravity = GravityCompat.START;
    }

    /** 0: the menu opens only from code; any other mode also by an edge swipe. */
    public void setTouchMode(int mode) {
        setDrawerLockMode(mode == 0 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    public void toggleMenu() {
        if (isDrawerOpen(GravityCompat.START)) {
            closeDrawer(GravityCompat.START);
        } else {
            openDrawer(GravityCompat.START);
        }
    }

    public void closeMenu(boolean animate) {
        closeDrawer(GravityCompat.START, animate);
    }
}
