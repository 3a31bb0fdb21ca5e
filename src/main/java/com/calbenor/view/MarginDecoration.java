/*
 * Gives each RecyclerView item a top and a right offset, 6 dp each by default, converted to pixels
 * with SizeUtils.
 */
package com.calbenor.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

public class MarginDecoration extends RecyclerView.ItemDecoration {

    private int marginTop;
    private int marginRight;

    public MarginDecoration() {
        this(SizeUtils.dp2px(6.0f), SizeUtils.dp2px(6.0f));
    }

    public MarginDecoration(int marginTop, int marginRight) {
        this.marginTop = marginTop;
        this.marginRight = marginRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left and bottom get no space, so vertically stacked items are separated by one marginTop
        // gap rather than two.
        outRect.set(0, marginTop, marginRight, 0);
    }

}
