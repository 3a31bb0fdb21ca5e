/*
 * A LinearLayoutManager that caps its RecyclerView's measured height at maxCount rows. It takes
 * the first laid-out child's height plus its vertical margins as the row height, then adds the
 * padding. With no cap set or no children, the requested height passes through unchanged.
 */
package com.calbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 最大显示数量布局管理器
 * @see LinearLayoutManager
 */

public class MaxCountLayoutManager extends LinearLayoutManager {

    /**
     * Any value of zero or below, including this default, means no cap.
     */
    private int maxCount = -1;

    public MaxCountLayoutManager(Context context) {
        super(context);
    }

    public MaxCountLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MaxCountLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void setMeasuredDimension(int widthSize, int heightSize) {
        int maxHeight = getMaxHeight();

        // The cap only shrinks the height. With 48 px rows, 4 px of margins, maxCount 3 and 8 px
        // padding on top and bottom, the cap is 3 * 52 + 16 = 172, so a 500 px request becomes 172
        // while a 100 px request stays 100.
        if (maxHeight > 0 && maxHeight < heightSize) {
            heightSize = maxHeight;
        }

        super.setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 获取最大的高度
     */
    private int getMaxHeight() {
        if (getChildCount() == 0 || maxCount <= 0) {
            return 0;
        }

        View view = getChildAt(0);
        // Every row is assumed to be as tall as the first child.
        int itemHeight = view.getHeight();
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int itemHeightWithMargin = itemHeight + (params.topMargin + params.bottomMargin);
        return itemHeightWithMargin * maxCount + getPaddingBottom() + getPaddingTop();
    }

}
