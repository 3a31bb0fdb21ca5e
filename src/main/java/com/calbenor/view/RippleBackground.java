package com.calbenor.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.calbenor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描时的水波纹背景：rb_rippleAmount 个圆从中心依次放大到 rb_scale 倍并淡出，循环播放。
 * rb_type 为 strokeRipple 时画空心圆，否则实心。
 */
public class RippleBackground extends RelativeLayout {
    private final List<View> rippleViews = new ArrayList<>();
    private final AnimatorSet animatorSet = new AnimatorSet();
    private boolean animationRunning;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(a.getColor(R.styleable.RippleBackground_rb_color, 0xFF3A9CF5));
        final float strokeWidth = a.getDimension(R.styleable.RippleBackground_rb_strokeWidth, SizeUtils.dp2px(2));
        float radius = a.getDimension(R.styleable.RippleBackground_rb_radius, SizeUtils.dp2px(64));
        int duration = a.getInt(R.styleable.RippleBackground_rb_duration, 3000);
        int amount = a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
        float scale = a.getFloat(R.styleable.RippleBackground_rb_scale, 6f);
        if (a.getInt(R.styleable.RippleBackground_rb_type, 0) == 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        a.recycle();

        int size = (int) (2 * (radius + strokeWidth));
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_IN_PARENT, TRUE);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < amount; i++) {
            View ripple = new View(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    float r = Math.min(getWidth(), getHeight()) / 2f;
                    canvas.drawCircle(r, r, r - strokeWidth, paint);
                }
            };
            ripple.setVisibility(INVISIBLE);
            addView(ripple, lp);
            rippleViews.add(ripple);
            long delay = (long) i * duration / amount;
            animators.add(ripple(ObjectAnimator.ofFloat(ripple, "scaleX", 1f, scale), delay, duration));
            animators.add(ripple(ObjectAnimator.ofFloat(ripple, "scaleY", 1f, scale), delay, duration));
            animators.add(ripple(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay, duration));
        }
        animatorSet.playTogether(animators);
    }

    private static Animator ripple(ObjectAnimator animator, long delay, int duration) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        return animator;
    }

    public void startRippleAnimation() {
        if (!animationRunning) {
            for (View v : rippleViews) {
                v.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (animationRunning) {
            animatorSet.end();
            for (View v : rippleViews) {
                v.setVisibility(INVISIBLE);
            }
            animationRunning = false;
        }
    }
}
