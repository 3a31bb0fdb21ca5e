/*
 * Stand-in for DiscreteScrollView (com.yarolegovich): a horizontal RecyclerView that snaps one item to
 * the centre, reports the centred item, transforms the children and scrolls an item in the transition time.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private int transitionTime = 150;
    private int currentItem = NO_POSITION;
    private int pendingPosition = NO_POSITION;

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // one item's size takes the transition time
                        View item = getChildAt(0);
                        int size = item == null ? 0 : item.getWidth();
                        return (int) Math.ceil((double) Math.abs(dx) * transitionTime / Math.max(1, size));
                    }

                    @Override
                    protected int calculateTimeForDeceleration(int dx) {
                        return calculateTimeForScrolling(dx);
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        // A plain LinearLayoutManager with a PagerSnapHelper does the layout, and setLayoutManager
        // stays open to callers. The library uses its own layout manager and rejects
        // setLayoutManager.
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerOrientation);
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTime = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    /** Adapter position of the centred item, NO_POSITION before the first layout. */
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        currentItem = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getScrollState() == SCROLL_STATE_IDLE) {
            settle();
        }
        applyTransformer();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        applyTransformer();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            settle();
        }
    }

    /** Centres the item nearest the middle (or the one just scrolled to) and reports it if it changed. */
    @SuppressWarnings("unchecked")
    private void settle() {
        View view = pendingPosition != NO_POSITION ? layoutManager.findViewByPosition(pendingPosition) : snapHelper.findSnapView(layoutManager);
        if (view == null) {
            return;
        }
        pendingPosition = NO_POSITION;
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
        if (distance[0] != 0 || distance[1] != 0) {
            scrollBy(distance[0], distance[1]);
        }
        int position = getChildAdapterPosition(view);
        if (position != NO_POSITION && position != currentItem) {
            currentItem = position;
            ViewHolder holder = getChildViewHolder(view);
            for (OnItemChangedListener listener : new ArrayList<>(listeners)) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    private void applyTransformer() {
        if (transformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = child.getWidth();
            float position = size == 0 ? 0 : ((child.getLeft() + child.getRight()) / 2f - getWidth() / 2f) / size;
            transformer.transformItem(child, Math.max(-1, Math.min(1, position)));
        }
    }
}
