/*
 * Reads the scale range, colours and sizes once from attributes; curValue is the only mutable
 * state. setValueAndStartAnim moves curValue toward a clamped target over one second, redrawing
 * each frame. onDraw stacks its layers in order: background, shadow and then glass, the empty
 * column, the mercury column and bulb, 101 ticks labelled every tenth, and the rounded reading at
 * the top-left. The scale runs from the tube top down to the top of the bulb, and values map
 * linearly onto that span.
 */
package com.calbenor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.calbenor.R;

/**
 * 温度计：玻璃管和底部的泡，管里的水银柱到当前温度，右边是刻度（十大格，每格再分十小格）和数字，顶上是单位。
 * 默认颜色和比例取自 DrawTemp 的画法：蓝色玻璃，红到黄渐变的水银，半透明白色的空管，蓝/黄/绿刻度线和品红数字。
 */
public class ThermometerView extends View {
    private float curValue;
    private final float minValue, maxValue;
    private final int viewBg, thermometerBg, shadowBg;
    private final int leftMercuryBg, rightMercuryBg, leftMercuryColor, rightMercuryColor;
    private final float minThermometerRadius, maxThermometerRadius, minMercuryRadius, maxMercuryRadius;
    private final int maxLineColor, midLineColor, minLineColor, scaleTextColor, unitTextColor;
    private final float maxLineWidth, midLineWidth, minLineWidth, scaleLineWidth, spaceScaleWidth;
    private final float scaleTextSize, unitTextSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ThermometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThermometerView);
        minValue = a.getFloat(R.styleable.ThermometerView_minScaleValue, 0);
        maxValue = a.getFloat(R.styleable.ThermometerView_maxScaleValue, 200);
        // With no curScaleValue set, the column starts at the minimum.
        curValue = a.getFloat(R.styleable.ThermometerView_curScaleValue, minValue);
        viewBg = a.getColor(R.styleable.ThermometerView_viewBg, Color.TRANSPARENT);
        thermometerBg = a.getColor(R.styleable.ThermometerView_thermometerBg, Color.argb(250, 65, 105, 225));
        shadowBg = a.getColor(R.styleable.ThermometerView_thermometerShadowBg, Color.argb(255, 25, 25, 112));
        leftMercuryBg = a.getColor(R.styleable.ThermometerView_leftMercuryBg, Color.argb(60, 250, 250, 250));
        rightMercuryBg = a.getColor(R.styleable.ThermometerView_rightMercuryBg, Color.argb(30, 250, 250, 250));
        leftMercuryColor = a.getColor(R.styleable.ThermometerView_leftMercuryColor, Color.RED);
        rightMercuryColor = a.getColor(R.styleable.ThermometerView_rightMercuryColor, Color.argb(250, 255, 255, 0));
        minThermometerRadius = a.getDimension(R.styleable.ThermometerView_minThermometerRadius, SizeUtils.dp2px(10));
        maxThermometerRadius = a.getDimension(R.styleable.ThermometerView_maxThermometerRadius, SizeUtils.dp2px(20));
        minMercuryRadius = a.getDimension(R.styleable.ThermometerView_minMercuryRadius, SizeUtils.dp2px(5));
        maxMercuryRadius = a.getDimension(R.styleable.ThermometerView_maxMercuryRadius, SizeUtils.dp2px(15));
        maxLineColor = a.getColor(R.styleable.ThermometerView_maxScaleLineColor, Color.BLUE);
        midLineColor = a.getColor(R.styleable.ThermometerView_midScaleLineColor, Color.YELLOW);
        minLineColor = a.getColor(R.styleable.ThermometerView_minScaleLineColor, Color.GREEN);
        maxLineWidth = a.getDimension(R.styleable.ThermometerView_maxLineWidth, SizeUtils.dp2px(16));
        midLineWidth = a.getDimension(R.styleable.ThermometerView_midLineWidth, SizeUtils.dp2px(8));
        minLineWidth = a.getDimension(R.styleable.ThermometerView_minLineWidth, SizeUtils.dp2px(4));
        scaleLineWidth = a.getDimension(R.styleable.ThermometerView_scaleLineWidth, SizeUtils.dp2px(1));
        spaceScaleWidth = a.getDimension(R.styleable.ThermometerView_spaceScaleWidth, SizeUtils.dp2px(4));
        scaleTextColor = a.getColor(R.styleable.ThermometerView_scaleTextColor, Color.MAGENTA);
        scaleTextSize = a.getDimension(R.styleable.ThermometerView_scaleTextSize, SizeUtils.sp2px(11));
        unitTextColor = a.getColor(R.styleable.ThermometerView_unitTextColor, Color.MAGENTA);
        unitTextSize = a.getDimension(R.styleable.ThermometerView_unitTextSize, SizeUtils.sp2px(14));
        // Every attribute is read before this recycle.
        a.recycle();
    }

    /**
     * 设置温度，水银柱在 1 秒内升降到新值
     */
    public void setValueAndStartAnim(float value) {
        setContentDescription(String.valueOf(Math.round(value)));
        // Starts from the currently shown curValue, so a new call mid-animation continues from
        // where the column is; with range 0–200, 250 animates to 200.
        ValueAnimator animator = ValueAnimator.ofFloat(curValue, Math.max(minValue, Math.min(maxValue, value)));
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                curValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(viewBg);
        // Leaves room for the bulb radius to the right of the left padding.
        float cx = getPaddingLeft() + maxThermometerRadius;
        // Reserves a band of 1.5 unit-text heights for the reading, then a tube radius so the
        // tube's round cap fits.
        float top = getPaddingTop() + unitTextSize * 1.5f + minThermometerRadius;
        // This is the bulb centre, one bulb radius above the bottom padding.
        float bulbY = getHeight() - getPaddingBottom() - maxThermometerRadius;
        // 刻度从管顶到泡顶
        float scaleTop = top, scaleBottom = bulbY - maxThermometerRadius;
        // If the view is too short for any scale, only the background is drawn.
        if (scaleBottom <= scaleTop) {
            return;
        }
        // 玻璃：阴影稍偏右下，再画管和泡
        float off = scaleLineWidth * 2;
        // The paint is shared by every layer, so the shader is cleared before the solid glass
        // fills.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // Pass 0 draws the shadow shifted right and down by off; pass 1 draws the glass over it.
        for (int i = 0; i < 2; i++) {
            float d = i == 0 ? off : 0;
            paint.setColor(i == 0 ? shadowBg : thermometerBg);
            canvas.drawCircle(cx + d, top + d, minThermometerRadius, paint);
            canvas.drawRect(cx - minThermometerRadius + d, top + d, cx + minThermometerRadius + d, bulbY + d, paint);
            canvas.drawCircle(cx + d, bulbY + d, maxThermometerRadius, paint);
        }
        // 空管和水银柱：左右两色渐变
        float y = scaleBottom - (scaleBottom - scaleTop) * (curValue - minValue) / (maxValue - minValue);
        paint.setShader(new LinearGradient(cx - minMercuryRadius, 0, cx + minMercuryRadius, 0,
                leftMercuryBg, rightMercuryBg, Shader.TileMode.CLAMP));
        canvas.drawRect(cx - minMercuryRadius, scaleTop, cx + minMercuryRadius, bulbY, paint);
        // This gradient spans the full bulb width, so the bulb shows both colours while the
        // narrower column gets the middle of the blend.
        paint.setShader(new LinearGradient(cx - maxMercuryRadius, 0, cx + maxMercuryRadius, 0,
                leftMercuryColor, rightMercuryColor, Shader.TileMode.CLAMP));
        // The column runs down to the bulb centre, and the bulb circle covers its square bottom.
        canvas.drawRect(cx - minMercuryRadius, y, cx + minMercuryRadius, bulbY, paint);
        canvas.drawCircle(cx, bulbY, maxMercuryRadius, paint);
        // Cleared so the ticks and text below draw in solid colours.
        paint.setShader(null);
        // 刻度：十大格，每格一半处中线，每十分之一小线
        float x = cx + minThermometerRadius + spaceScaleWidth;
        paint.setStrokeWidth(scaleLineWidth);
        paint.setTextSize(scaleTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        // i runs from 0 to 100 inclusive, so both ends of the scale get a tick.
        for (int i = 0; i <= 100; i++) {
            float ly = scaleBottom - (scaleBottom - scaleTop) * i / 100;
            if (i % 10 == 0) {
                paint.setColor(maxLineColor);
                canvas.drawLine(x, ly, x + maxLineWidth, ly, paint);
                paint.setColor(scaleTextColor);
                // For example, range 0–200 at i=30 labels 60.
                float v = minValue + (maxValue - minValue) * i / 100;
                // Adding a third of the text size to the baseline roughly centres the digits on
                // the tick.
                canvas.drawText(String.valueOf(Math.round(v)), x + maxLineWidth + spaceScaleWidth, ly + scaleTextSize / 3, paint);
            } else {
                // Multiples of 5 that are not multiples of 10 (5, 15, …) get the middle tick; the
                // rest get the short one.
                paint.setColor(i % 5 == 0 ? midLineColor : minLineColor);
                canvas.drawLine(x, ly, x + (i % 5 == 0 ? midLineWidth : minLineWidth), ly, paint);
            }
        }
        paint.setColor(unitTextColor);
        paint.setTextSize(unitTextSize);
        // Drawn inside the band reserved in top, with its baseline unitTextSize below the top
        // padding.
        canvas.drawText(Math.round(curValue) + "℃", getPaddingLeft(), getPaddingTop() + unitTextSize, paint);
    }
}
