package com.calbenor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的选择器：一次显示 5 行，中间一行是选中项（大字、深色），上下拖动换选中项，松手对齐到行
 */
public class PickerScrollView extends View {
    private static final int ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> data = new ArrayList<>();
    private int selected;
    private float offset;
    private float lastY;

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data;
        setSelected(0);
    }

    public void setSelected(int position) {
        selected = Math.max(0, Math.min(data.size() - 1, position));
        offset = 0;
        invalidate();
    }

    private float rowHeight() {
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / ROWS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float row = rowHeight();
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 拖过半行就换到上一项/下一项，两端不能再拖
                while (offset > row / 2 && selected > 0) {
                    selected--;
                    offset -= row;
                }
                while (offset < -row / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += row;
                }
                offset = Math.max(-row / 2, Math.min(row / 2, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ValueAnimator back = ValueAnimator.ofFloat(offset, 0);
                back.setDuration(150);
                back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        offset = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                back.start();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + row * ROWS / 2f + offset;
        for (int i = 0; i < data.size(); i++) {
            float y = cy + (i - selected) * row;
            float distance = Math.abs(y - getPaddingTop() - row * ROWS / 2f) / row;
            if (distance > ROWS / 2f + 1) {
                continue;
            }
            float scale = Math.max(0, 1 - distance / ROWS);
            paint.setTextSize(row * 0.5f * scale);
            paint.setColor(i == selected ? 0xFF333333 : 0xFF999999);
            paint.setAlpha((int) (255 * scale));
            canvas.drawText(data.get(i), cx, y + paint.getTextSize() / 3, paint);
        }
    }
}
