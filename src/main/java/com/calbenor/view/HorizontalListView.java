/*
 * Lays all adapter items out in one row and scrolls them as a whole. populate builds a view for
 * every item with no view passed for reuse, and it reruns whenever the adapter reports a change.
 * onMeasure sizes the children and takes the tallest as its height, and onLayout places them left
 * to right inside the padding. A GestureDetector fed from dispatchTouchEvent turns drags into
 * clamped scrollTo calls and taps into performItemClick.
 */
package com.calbenor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：每项从左到右依次摆放，可左右拖动，点击一项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final GestureDetector gestureDetector;
    /**
     * Registered on the adapter given to setAdapter, so any data change rebuilds every child.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it moves the content
                // left. The result is clamped, so with maxScroll 300 a target of 320 stops at 300.
                scrollTo(Math.max(0, Math.min(maxScroll(), getScrollX() + (int) distanceX)), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children keep their unscrolled layout positions, so the scroll offset is added
                // to the touch x. A tap at x 50 with scroll 200 hits the child spanning 200 to
                // 300. y needs no offset because vertical scroll stays 0.
                float x = e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // The child index equals the adapter position, because populate adds one
                        // child per item in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Precondition: adapter must be non-null, since it is used right away.
        adapter.registerDataSetObserver(observer);
        populate();
    }

    private void populate() {
        // The in-layout variants skip a layout request for each child, and a single requestLayout
        // follows at the end.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Items without layout params get the defaults, so onMeasure can always read lp.
            addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
        }
        // Rebuilt content starts at the left edge.
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    private int maxScroll() {
        // The last child's right edge includes the left padding. For example, right 900, right
        // padding 10 and width 600 allow 310 px of scroll, and content narrower than the view
        // gives 0.
        int right = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        return Math.max(0, right + getPaddingRight() - getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // Children without a fixed height get the parent's height spec minus padding, sized as
        // wrap_content.
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Width stays unspecified unless it is fixed, so each child takes its natural width
            // and the row can be wider than the view.
            child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The width is whatever the parent offers. The height is the tallest child plus padding,
        // limited by the height spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // After a relayout, for example with fewer items, the old scroll can be past the new end,
        // so it is pulled back.
        scrollTo(Math.min(getScrollX(), maxScroll()), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 拖动和点击由本控件的手势处理，事件也照常分发给子项
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector runs after the children so it sees every event. If either side handles an
        // event, the gesture stays with this view.
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported: no view is reported as selected, and setSelection does
        // nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
