/*
 * Draws a speed dial and animates its needle. udDataSpeed clamps the new value to 0..MAX and runs
 * a ValueAnimator from the current speed, and each frame stores the value and calls invalidate.
 * onDraw takes the radius from the view size unless a radius attribute is set, then draws three
 * 90° arcs, a tick and label every 10, the needle, and the rounded value with the title beneath.
 */
package com.calbenor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.calbenor.R;

/**
 * 速度仪表盘：270° 的刻度盘（低/中/高三段颜色），指针和中间的速度值，0~100。
 */
public class DashboardView extends View {
    private static final int MAX = 100;
    private final int[] dialColors = new int[3];
    private final int playTime;
    private final float radius;
    private final float strokeWidth;
    private final float dialTextSize;
    private final float valueTextSize;
    private final float titleSize;
    private final int titleColor;
    private final String title;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The value the needle currently shows. Only the animator changes it, so during an animation
     * it can lie between two readings.
     */
    private float speed;

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardView);
        playTime = a.getInt(R.styleable.DashboardView_animator_play_time, 1000);
        dialColors[0] = a.getColor(R.styleable.DashboardView_color_dial_lower, 0xFF4CAF50);
        dialColors[1] = a.getColor(R.styleable.DashboardView_color_dial_middle, 0xFFFFA000);
        dialColors[2] = a.getColor(R.styleable.DashboardView_color_dial_high, 0xFFF44336);
        radius = a.getDimension(R.styleable.DashboardView_radius_circle_dial, 0);
        strokeWidth = a.getDimension(R.styleable.DashboardView_stroke_width_dial, SizeUtils.dp2px(8));
        dialTextSize = a.getDimension(R.styleable.DashboardView_text_size_dial, SizeUtils.sp2px(12));
        valueTextSize = a.getDimension(R.styleable.DashboardView_text_size_value, SizeUtils.sp2px(30));
        titleColor = a.getColor(R.styleable.DashboardView_text_title_color, 0xFF3A9CF5);
        String t = a.getString(R.styleable.DashboardView_text_title_dial);
        // A missing title attribute falls back to "km/h".
        title = t == null ? "km/h" : t;
        titleSize = a.getDimension(R.styleable.DashboardView_text_title_size, SizeUtils.sp2px(14));
        a.recycle();
    }

    /**
     * 更新速度，指针在 animator_play_time 毫秒内转到新值
     */
    public void udDataSpeed(int speed) {
        setContentDescription(String.valueOf(speed));
        // The animation starts from the value shown now, so a call made mid-animation continues
        // from where the needle is.
        ValueAnimator animator = ValueAnimator.ofFloat(this.speed, Math.max(0, Math.min(MAX, speed)));
        animator.setDuration(playTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DashboardView.this.speed = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Without a radius attribute, room is left for the stroke and two label heights. For
        // example, a 300x200 view with an 8px stroke and 12px text gives r = 100 - 8 - 24 = 68.
        float r = radius > 0 ? radius : Math.min(cx, cy) - strokeWidth - dialTextSize * 2;
        // The view is too small for a dial, so nothing is drawn.
        if (r <= 0) {
            return;
        }
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < 3; i++) {
            paint.setColor(dialColors[i]);
            // Angles run clockwise from the positive x axis with y pointing down. 135° is the
            // lower left, and the three arcs together cover 135° to 405°, ending at the lower
            // right.
            canvas.drawArc(oval, 135 + 90 * i, 90, false, paint);
        }
        // 每 10 一个刻度和数字
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth / 4);
        paint.setTextSize(dialTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int v = 0; v <= MAX; v += 10) {
            // v maps linearly onto the 270° sweep. For example, v = 50 gives 135 + 135 = 270°,
            // straight up.
            double rad = Math.toRadians(135 + 270.0 * v / MAX);
            float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            // Integer division picks the arc colour. 0 to 30 give index 0, 40 to 60 give 1, and 70
            // to 90 give 2, while 100 gives 3, which min caps to 2.
            paint.setColor(dialColors[Math.min(2, v * 3 / MAX)]);
            canvas.drawLine(cx + cos * (r - strokeWidth * 2), cy + sin * (r - strokeWidth * 2),
                    cx + cos * (r - strokeWidth / 2), cy + sin * (r - strokeWidth / 2), paint);
            // Labels sit one text size beyond the ring's outer edge. The y offset of a third of
            // the text size roughly centres the digits on that point.
            float tr = r + strokeWidth / 2 + dialTextSize;
            canvas.drawText(String.valueOf(v), cx + cos * tr, cy + sin * tr + dialTextSize / 3, paint);
        }
        // 指针
        double rad = Math.toRadians(135 + 270.0 * speed / MAX);
        paint.setColor(titleColor);
        paint.setStrokeWidth(strokeWidth / 2);
        // The needle stops three stroke widths short of r, inside the ticks, which start two
        // stroke widths in.
        canvas.drawLine(cx, cy, cx + (float) Math.cos(rad) * (r - strokeWidth * 3),
                cy + (float) Math.sin(rad) * (r - strokeWidth * 3), paint);
        canvas.drawCircle(cx, cy, strokeWidth, paint);
        paint.setTextSize(valueTextSize);
        // Centre alignment is still set from the tick loop. The value is rounded, so 47.6
        // mid-animation shows 48.
        canvas.drawText(String.valueOf(Math.round(speed)), cx, cy + r / 2, paint);
        paint.setTextSize(titleSize);
        canvas.drawText(title, cx, cy + r / 2 + titleSize * 1.5f, paint);
    }
}
