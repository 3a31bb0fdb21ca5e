/*
 * Draws rb_rippleAmount concentric circles centred on the layout, each offset by i/amount of one
 * cycle, so they grow and fade one after another. A looping linear animator sends progress from 0
 * to 1 every rb_duration ms, and each update stores progress and invalidates. onDraw turns
 * progress into each circle's radius and alpha. Circles are drawn only while the animator is
 * started.
 */
package com.calbenor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.calbenor.R;

/**
 * 扫描时的水波纹背景：rb_rippleAmount 个同心圆错开着从 rb_radius 放大到 rb_scale 倍并淡出，
 * 一圈用 rb_duration 毫秒，startRippleAnimation 开始循环，stopRippleAnimation 停下并清掉。子控件画在圆上面。
 */
public class RippleBackground extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color, amount;
    private final float radius, scale;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A RelativeLayout skips onDraw by default, so without this no ripple would be drawn; the
        // ripples are drawn before dispatchDraw, so children stay on top.
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        color = a.getColor(R.styleable.RippleBackground_rb_color, 0xFF3A9CF5);
        amount = a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 3);
        radius = a.getDimension(R.styleable.RippleBackground_rb_radius, SizeUtils.dp2px(40));
        scale = a.getFloat(R.styleable.RippleBackground_rb_scale, 4f);
        animator.setDuration(a.getInt(R.styleable.RippleBackground_rb_duration, 2000));
        a.recycle();
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startRippleAnimation() {
        // Repeated calls leave a cycle that is already running untouched.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopRippleAnimation() {
        animator.cancel();
        // Forces one more onDraw, which returns early now that the animator is cancelled, so the
        // last frame's circles are cleared.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animator.isStarted()) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(color);
        for (int i = 0; i < amount; i++) {
            // With amount 3 and progress 0.5, the phases are 0.5, 0.833 and 0.167; with amount 0
            // the loop never runs.
            float f = (progress + (float) i / amount) % 1f;// 这一圈走到哪了：0 刚出来，1 放到最大、看不见
            paint.setAlpha((int) (Color.alpha(color) * (1 - f)));
            // With scale 4 and f 0.5, the radius is radius × 2.5 and the alpha is 255 × 0.5 = 127
            // for an opaque colour.
            canvas.drawCircle(cx, cy, radius * (1 + (scale - 1) * f), paint);
        }
    }
}
