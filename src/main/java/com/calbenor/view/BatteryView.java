/*
 * Draws a battery from size and colour attributes read once in the constructor. onDraw centres a
 * head and a stroked shell in the padded area and, for a positive level, fills a bar up from the
 * shell's inner bottom to levelMaxHeight times the percentage. setBattery clamps the level,
 * updates the content description and asks for a redraw.
 */
package com.calbenor.view;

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
 * 竖直的电池：外壳、顶部的电池头和按电量从下往上填充的电量条。
 * 没有电量（setBattery 之前）时外壳用 offline 色，20% 及以下用低电量色。
 */
public class BatteryView extends View {
    private final float gap, levelMaxHeight, levelWidth;
    private final int lowerPowerColor, offlineColor, onlineColor;
    private final float shellCornerRadius, headCornerRadius, headHeight, headWidth;
    private final float shellHeight, shellStrokeWidth, shellWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * -1 means no level has been set yet. setBattery can never store it, so the offline colour
     * shows only before the first call.
     */
    private int battery = -1;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PowerConsumptionRankingsBatteryView);
        shellWidth = a.getDimension(R.styleable.PowerConsumptionRankingsBatteryView_batteryShellWidth, SizeUtils.dp2px(30));
        shellHeight = a.getDimension(R.styleable.PowerConsumptionRankingsBatteryView_batteryShellHeight, SizeUtils.dp2px(50));
        shellStrokeWidth = a.getDimension(R.styleable.PowerConsumptionRankingsBatteryView_batteryShellStrokeWidth, SizeUtils.dp2px(2));
        shellCornerRadius = a.getDimension(R.styleable.PowerConsumptionRankingsBatteryView_batteryShellCornerRadius, SizeUtils.dp2px(3));
        headWidth = a.getDimension(R.styleable.PowerConsumptionRankingsBatteryView_batteryShellHeadWidth, SizeUtils.dp2px(12));
        headHeight = a.getDimension(R.styleable.PowerConsumptionRankingsBatteryView_batteryShellHeadHeight, SizeUtils.dp2px(4));
        headCornerRadius = a.getDimension(R.styleable.PowerConsumptionRankingsBatteryView_batteryShellHeadCornerRadius, SizeUtils.dp2px(1));
        gap = a.getDimension(R.styleable.PowerConsumptionRankingsBatteryView_batteryGap, SizeUtils.dp2px(2));
        // The default bar leaves the stroke and the gap on each side. With a 30dp by 50dp shell, a
        // 2dp stroke and a 2dp gap, the bar is 30 - 2*(2+2) = 22dp wide and 50 - 8 = 42dp tall.
        levelWidth = a.getDimension(R.styleable.PowerConsumptionRankingsBatteryView_batteryLevelWidth, shellWidth - 2 * (shellStrokeWidth + gap));
        levelMaxHeight = a.getDimension(R.styleable.PowerConsumptionRankingsBatteryView_batteryLevelMaxHeight, shellHeight - 2 * (shellStrokeWidth + gap));
        onlineColor = a.getColor(R.styleable.PowerConsumptionRankingsBatteryView_batteryOnlineColor, 0xFF4CAF50);
        lowerPowerColor = a.getColor(R.styleable.PowerConsumptionRankingsBatteryView_batteryLowerPowerColor, 0xFFF44336);
        offlineColor = a.getColor(R.styleable.PowerConsumptionRankingsBatteryView_batteryOfflineColor, 0xFF9E9E9E);
        a.recycle();
    }

    /**
     * 电量 0~100
     */
    public void setBattery(int battery) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.battery = Math.max(0, Math.min(100, battery));
        setContentDescription(this.battery + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Exactly 20 still counts as low, and 0 uses the low colour but draws no bar.
        int color = battery < 0 ? offlineColor : battery <= 20 ? lowerPowerColor : onlineColor;
        float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        // The head and shell are stacked and centred vertically, with half of the leftover height
        // above the head.
        float headTop = (getPaddingTop() + getHeight() - getPaddingBottom() - shellHeight - headHeight) / 2;
        float top = headTop + headHeight;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The head reaches headCornerRadius past the shell top. With the defaults (1dp radius, 2dp
        // stroke), its rounded lower corners fall inside the shell stroke drawn next.
        rect.set(cx - headWidth / 2, headTop, cx + headWidth / 2, top + headCornerRadius);
        canvas.drawRoundRect(rect, headCornerRadius, headCornerRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(shellStrokeWidth);
        // A stroke is centred on its path, so the rectangle is inset by half the stroke to keep
        // the outer edge at shellWidth by shellHeight.
        float half = shellStrokeWidth / 2;
        rect.set(cx - shellWidth / 2 + half, top + half, cx + shellWidth / 2 - half, top + shellHeight - half);
        canvas.drawRoundRect(rect, shellCornerRadius, shellCornerRadius, paint);
        // There is nothing more to draw when the level is unset (-1) or empty (0).
        if (battery <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // The bar starts at the inner bottom, above the stroke and the gap. With levelMaxHeight 42
        // and battery 50, its top is 21 above that bottom.
        float bottom = top + shellHeight - shellStrokeWidth - gap;
        rect.set(cx - levelWidth / 2, bottom - levelMaxHeight * battery / 100, cx + levelWidth / 2, bottom);
        canvas.drawRect(rect, paint);
    }
}
