/*
 * Stand-in for ENViews' ENRefreshView: a drawn refresh arrow (an open arc with a head);
 * startRefresh() spins it one turn.
 */
package moe.codeest.enviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ENRefreshView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mAngle;

    public ENRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFF2196F3);
    }

    public void startRefresh() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 360).setDuration(1000);
        animator.addUpdateListener(a -> {
            mAngle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float r = size / 3, cx = getWidth() / 2f, cy = getHeight() / 2f;
        mPaint.setStrokeWidth(size / 12);
        canvas.rotate(mAngle, cx, cy);
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -30, 300, false, mPaint);
        // the head at the arc's end (the top), pointing along the turn (to the right)
        float ey = cy - r, b = r / 3;
        canvas.drawLine(cx, ey, cx - b, ey - b, mPaint);
        canvas.drawLine(cx, ey, cx - b, ey + b, mPaint);
    }
}
