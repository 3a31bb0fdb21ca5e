/*
 * A FrameLayout that draws a timer ring behind its children. setTimer starts a linear animator
 * from the elapsed time to the total over the remaining milliseconds, so the arc fills in real
 * time. Each frame stores currentTime and redraws. When a run reaches its end value,
 * OnCompleteListener is called. Each new run cancels the previous one, and detaching also cancels.
 */
package com.calbenor.view.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.calbenor.R;

/**
 * 计时圆环：setTimer(总时长, 已走时长) 后圆环按实际时间走满，走满时回调 OnCompleteListener。
 * 画外圈阴影、底环和进度弧，子控件画在圆环上面。
 */
public class ProgressLayout extends FrameLayout {

    public interface OnCompleteListener {
        void onComplete();
    }

    private final float strokeWidth, shaderWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxTime, currentTime;
    private ValueAnimator animator;
    private OnCompleteListener onCompleteListener;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this a FrameLayout skips onDraw, and no ring is drawn.
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressLayout);
        strokeWidth = a.getDimension(R.styleable.ProgressLayout_progressLayout_circle_stroke_width, SizeUtils.dp2px(8));
        shaderWidth = a.getDimension(R.styleable.ProgressLayout_progressLayout_outer_shader_width, SizeUtils.dp2px(4));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * @param maxTime     总时长（毫秒）
     * @param currentTime 已经走过的时长（毫秒）
     */
    public void setTimer(long maxTime, long currentTime) {
        this.maxTime = maxTime;
        // For example, total 60000 with 15000 elapsed animates 15000→60000 over 45000 ms, starting
        // the arc a quarter full.
        run(currentTime, maxTime, maxTime - currentTime);
    }

    private void run(float from, final float to, long duration) {
        if (animator != null) {
            // Stops the old run so its updates no longer overwrite currentTime.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        // ValueAnimator rejects negative durations, so elapsed time past the total runs with
        // duration 0.
        animator.setDuration(Math.max(0, duration));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentTime = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also fires onAnimationEnd; a cancelled run stops short of to, and that
                // is how it is told apart from a finished one.
                if (currentTime < to) {// 被取消
                    return;
                }
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops frames and, through the check above, any completion call once the view is off the
        // window.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Leaves room for the outer shadow ring and half the main stroke, which is centred on the
        // path.
        float r = Math.min(cx, cy) - shaderWidth - strokeWidth / 2;
        if (r <= 0) {
            return;
        }
        paint.setColor(0x403A9CF5);
        paint.setStrokeWidth(shaderWidth);
        // This radius puts the shadow ring's inner edge exactly on the main ring's outer edge.
        canvas.drawCircle(cx, cy, r + strokeWidth / 2 + shaderWidth / 2, paint);
        paint.setColor(0xFFDDDDDD);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(cx, cy, r, paint);
        // Until setTimer gives a positive total, only the grey ring is drawn, and no division by
        // zero happens.
        if (maxTime > 0) {
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(0xFF3A9CF5);
            paint.setStrokeWidth(strokeWidth);
            // The arc starts at 12 o'clock and runs clockwise, capped at a full circle; 15000 of
            // 60000 gives 90°.
            canvas.drawArc(oval, -90, 360 * Math.min(1, currentTime / maxTime), false, paint);
        }
    }
}
