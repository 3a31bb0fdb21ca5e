// Stand-in for the Android-PickerView/WheelView library (com.contrarywind): a vertical picker of the
// adapter's items around a centre row; drag and fling scroll it, it always stops on a whole item.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;

/**
 * No item-selected listener exists here, unlike the library's setOnItemSelectedListener, so
 * callers learn the choice only by reading getCurrentItem after the wheel stops.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector detector;
    private final int itemHeight;
    private WheelAdapter<?> adapter;
    private String label;
    // scrolled distance in px: item i sits at the centre when offset == i * itemHeight
    private int offset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed at 44dp here; the library instead derives the row height from the measured text
        // height times its line-spacing multiplier.
        itemHeight = (int) (44 * getResources().getDisplayMetrics().density);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new OverScroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offset = Math.max(0, Math.min(maxOffset(), offset + (int) distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, 0, maxOffset());
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(getCurrentItem());
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        offset = Math.max(0, Math.min(maxOffset(), index * itemHeight));
        invalidate();
    }

    public int getCurrentItem() {
        return Math.round((float) offset / itemHeight);
    }

    /** Shown after the text of the selected item, e.g. "kg". */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    private int maxOffset() {
        return adapter == null ? 0 : Math.max(0, (adapter.getItemsCount() - 1) * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // a fling settles in computeScroll once it ends
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            if (scroller.isFinished()) {
                settle();
            }
            invalidate();
        }
    }

    // glides to the nearest whole item
    private void settle() {
        int target = getCurrentItem() * itemHeight;
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (adapter == null) {
            return;
        }
        int current = getCurrentItem();
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2 - offset;
        for (int i = Math.max(0, current - VISIBLE_ITEMS / 2 - 1);
             i <= current + VISIBLE_ITEMS / 2 + 1 && i < adapter.getItemsCount(); i++) {
            String text = String.valueOf(adapter.getItem(i));
            if (i == current && label != null) {
                text += " " + label;
            }
            paint.setColor(i == current ? 0xFF333333 : 0xFF999999);
            canvas.drawText(text, getWidth() / 2f, baseline + i * itemHeight, paint);
        }
    }
}
