/* Stand-in for SmartRefreshLayout 1.x's BallPulseFooter: three balls that pulse one after another while loading. */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class BallPulseFooter extends View implements RefreshFooter {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mAnimating;

    public BallPulseFooter(Context context) {
        super(context);
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
    }

    @Override
    public void setPrimaryColors(int... colors) {
        setBackgroundColor(colors[0]);
        mPaint.setColor(colors[1]);
        invalidate();
    }

    @Override
    public void setAnimating(boolean animating) {
        mAnimating = animating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 10f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        long t = getDrawingTime();
        for (int i = -1; i <= 1; i++) {
            // each ball grows and shrinks over 750 ms, a quarter of that behind the one before it
            float scale = mAnimating ? 0.5f + 0.5f * Math.abs((float) Math.sin((t + i * 190) * Math.PI / 750)) : 1;
            canvas.drawCircle(cx + i * r * 3, cy, r * scale, mPaint);
        }
        if (mAnimating) postInvalidateOnAnimation();
    }
}
