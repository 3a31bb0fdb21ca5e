/*
 * A spinner drawn with the inherited mPaint. draw paints twelve spokes of rising alpha and turns
 * the whole set by step. start runs an endless linear animator over 0..12, and its updates change
 * step and invalidate only when the whole number changes. Nothing moves until start is called.
 */
package com.calbenor.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.LinearInterpolator;

/**
 * 加载中的菊花：12 根由淡到浓的辐条，start() 后每 80ms 转一格
 */
public class ProgressDrawable extends PaintDrawable {
    private static final int SPOKES = 12;
    private final ValueAnimator animator = ValueAnimator.ofInt(0, SPOKES);
    private int step;

    public ProgressDrawable(int color) {
        setColor(color);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // One full turn lasts 80 ms per spoke, 960 ms in all.
        animator.setDuration(80 * SPOKES);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value reaches 12 at the end of a cycle, and % SPOKES folds it back to 0, so
                // step stays within 0..11.
                int value = (int) animation.getAnimatedValue() % SPOKES;
                if (value != step) {
                    step = value;
                    invalidateSelf();
                }
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f;
        // The paint's own alpha is saved and restored, so the per-spoke changes below do not carry
        // into the next draw.
        int alpha = mPaint.getAlpha();
        // The stroke is a sixth of the radius. Each spoke runs from 50% to 90% of the radius and
        // points up before rotation.
        mPaint.setStrokeWidth(r / 6);
        canvas.save();
        canvas.rotate(step * 360f / SPOKES, b.exactCenterX(), b.exactCenterY());
        for (int i = 0; i < SPOKES; i++) {
            // Spoke i gets (i+1)/12 of the base alpha, so a base of 255 gives 21 for the first
            // spoke and 255 for the last.
            mPaint.setAlpha(alpha * (i + 1) / SPOKES);
            canvas.drawLine(b.exactCenterX(), b.exactCenterY() - r * 0.5f, b.exactCenterX(), b.exactCenterY() - r * 0.9f, mPaint);
            canvas.rotate(360f / SPOKES, b.exactCenterX(), b.exactCenterY());
        }
        canvas.restore();
        mPaint.setAlpha(alpha);
    }

    public void start() {
        animator.start();
    }
}
