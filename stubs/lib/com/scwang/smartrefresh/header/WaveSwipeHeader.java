/* Stand-in for SmartRefreshLayout 1.x's WaveSwipeHeader: a wave-edged header with an arc that spins while refreshing. */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class WaveSwipeHeader extends View implements RefreshHeader {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mBackColor, mFrontColor;
    private boolean mAnimating;

    public WaveSwipeHeader(Context context) {
        super(context);
        setMinimumHeight((int) (70 * getResources().getDisplayMetrics().density));
    }

    @Override
    public void setPrimaryColors(int... colors) {
        mBackColor = colors[0];
        mFrontColor = colors[1];
        invalidate();
    }

    @Override
    public void setAnimating(boolean animating) {
        mAnimating = animating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The wave outline here depends only on the view's size. The library's WaveSwipeHeader is
        // different: its wave stretches and drops with the pull distance.
        mPath.reset();
        mPath.lineTo(w, 0);
        mPath.lineTo(w, h * 0.8f);
        mPath.quadTo(w / 2, h * 1.1f, 0, h * 0.8f);
        mPath.close();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackColor);
        canvas.drawPath(mPath, mPaint);

        float r = h / 5;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r / 3);
        mPaint.setColor(mFrontColor);
        float start = mAnimating ? (getDrawingTime() % 1000) * 0.36f : 0;
        canvas.drawArc(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r, start, 270, false, mPaint);
        if (mAnimating) postInvalidateOnAnimation();
    }
}
