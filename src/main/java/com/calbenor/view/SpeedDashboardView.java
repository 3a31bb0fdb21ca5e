/*
 * Draws a grey 270° track and a blue arc whose sweep is proportional to completeDegree out of 100,
 * with the rounded value written in the middle. The setter clamps, publishes the value as the
 * content description and redraws.
 */
package com.calbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 新仪表盘：270° 的底弧上画出完成度（0~100）的弧，中间写数值。
 */
public class SpeedDashboardView extends View {
    private static final float MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float completeDegree;

    public SpeedDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCompleteDegree(float completeDegree) {
        // Clamps to 0–100, so 150 becomes 100 and -5 becomes 0.
        this.completeDegree = Math.max(0, Math.min(MAX, completeDegree));
        setContentDescription(String.valueOf(Math.round(completeDegree)));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The stroke is centred on the arc, so insetting the radius by a full stroke keeps the arc
        // inside the view.
        float stroke = Math.min(cx, cy) / 8;
        float r = Math.min(cx, cy) - stroke;
        if (r <= 0) {
            return;
        }
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFDDDDDD);
        // On Android's y-down canvas, 135° is lower-left; sweeping 270° clockwise ends at
        // lower-right, leaving the gap at the bottom.
        canvas.drawArc(oval, 135, 270, false, paint);
        paint.setColor(0xFF3A9CF5);
        // For example, 50 gives a 135° sweep.
        canvas.drawArc(oval, 135, 270 * completeDegree / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r / 2);
        // Moves the baseline down by r/6 so the digits sit roughly centred on cy.
        canvas.drawText(String.valueOf(Math.round(completeDegree)), cx, cy + r / 6, paint);
    }
}
