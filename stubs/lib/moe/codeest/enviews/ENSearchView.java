/*
 * Stand-in for ENViews' ENSearchView: a drawn magnifier; start() redraws it stroke by stroke (the
 * lens sweeps round, then the handle grows out).
 */
package moe.codeest.enviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ENSearchView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress = 1;

    public ENSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFF2196F3);
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(1200);
        animator.addUpdateListener(a -> {
            mProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float r = size / 4, cx = getWidth() / 2f - r / 3, cy = getHeight() / 2f - r / 3;
        mPaint.setStrokeWidth(size / 12);
        // first 70% of the run: the lens, then the handle from the lens outwards
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, 45, 360 * Math.min(1, mProgress / 0.7f), false, mPaint);
        float handle = Math.max(0, (mProgress - 0.7f) / 0.3f) * r;
        float d = (float) (r / Math.sqrt(2));
        if (handle > 0) {
            canvas.drawLine(cx + d, cy + d, cx + d + handle, cy + d + handle, mPaint);
        }
    }
}
