/*
 * A pill-shaped track with a round handle whose diameter is the content height. The handle's
 * position is offset, measured from the left padding; touch handling writes it and onDraw reads
 * it. A press on the handle starts a drag, moves clamp the offset to the track, and release or
 * cancel decides the result. Then a 200 ms animation returns the handle to 0. The listener hears
 * the result at once, while the handle is still moving back.
 */
package com.calbenor.view.SlideUnlock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 水平滑动解锁：按住左端的圆形滑块向右拖，拖到尽头松手回调 locked(true)，
 * 中途松手滑块弹回并回调 locked(false)。
 */
public class SlideHorLockView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnLockListener onLockListener;
    private float offset;
    private float downX;
    private boolean dragging;

    public SlideHorLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLockListener(OnLockListener onLockListener) {
        this.onLockListener = onLockListener;
    }

    private float handleSize() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float maxOffset() {
        // If the track is narrower than the handle, this is 0; for example, width 300, no padding
        // and height 60 give 240.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - handleSize());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float left = getPaddingLeft() + offset;
                // Only a touch-down inside the handle's horizontal span is taken; returning false
                // here means this view gets no more events of the gesture.
                if (event.getX() < left || event.getX() > left + handleSize()) {
                    return false;
                }
                dragging = true;
                // Keeps the grab point under the finger: pressing at x=30 with offset 0 stores 30,
                // and a move to x=130 gives offset 100.
                downX = event.getX() - offset;
                // Stops a scrolling parent from stealing the horizontal moves mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    offset = Math.max(0, Math.min(maxOffset(), event.getX() - downX));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // Lock needs a real ACTION_UP with the handle at the far end; cancel always
                // reports false, and a zero-length track never locks.
                boolean lock = event.getActionMasked() == MotionEvent.ACTION_UP && maxOffset() > 0 && offset >= maxOffset();
                // 滑块回到起点
                ValueAnimator back = ValueAnimator.ofFloat(offset, 0);
                back.setDuration(200);
                back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        offset = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                // The handle returns even after a successful lock.
                back.start();
                if (onLockListener != null) {
                    onLockListener.locked(lock);
                }
                return true;
        }
        // Other actions, such as pointer events, go to the default View handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = handleSize();
        // With zero or negative content height, nothing is drawn.
        if (size <= 0) {
            return;
        }
        float top = getPaddingTop();
        rect.set(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + size);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x663A9CF5);
        // A corner radius of half the height makes the ends fully round.
        canvas.drawRoundRect(rect, size / 2, size / 2, paint);
        float cx = getPaddingLeft() + offset + size / 2, cy = top + size / 2;
        paint.setColor(0xFF3A9CF5);
        canvas.drawCircle(cx, cy, size / 2, paint);
        // 滑块上的箭头
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12);
        // These two strokes meet at cx + size/10 to form a right-pointing chevron.
        canvas.drawLine(cx - size / 10, cy - size / 5, cx + size / 10, cy, paint);
        canvas.drawLine(cx + size / 10, cy, cx - size / 10, cy + size / 5, paint);
    }
}
