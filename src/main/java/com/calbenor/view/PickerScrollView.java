/*
 * Draws a list of strings around a selected index. setData replaces the list and resets the
 * selection to 0, setSelected clamps and redraws, and onDraw shrinks and fades each item by its
 * distance from the selection.
 */
package com.calbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直的选择器：一次显示 5 行，中间一行是选中项（大字、深色）
 */
public class PickerScrollView extends View {
    private static final int ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> data = new ArrayList<>();
    private int selected;

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data;
        setSelected(0);
    }

    public void setSelected(int position) {
        // Clamps into the list. With an empty list, min gives -1 and max lifts it to 0.
        selected = Math.max(0, Math.min(data.size() - 1, position));
        invalidate();
    }

    private float rowHeight() {
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float cx = getWidth() / 2f;
        // This is the vertical centre of the padded area, and each item sits (i - selected) rows
        // away from it.
        float cy = getPaddingTop() + row * ROWS / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = cy + (i - selected) * row;
            float distance = Math.abs(i - selected);
            // The limit is 3.5, so distances 0 to 3 are drawn, which is one row beyond each
            // visible edge.
            if (distance > ROWS / 2f + 1) {
                continue;
            }
            // The scale drops by a fifth per row: 1, 0.8, 0.6 and 0.4 for distances 0 to 3.
            float scale = Math.max(0, 1 - distance / ROWS);
            paint.setTextSize(row * 0.5f * scale);
            paint.setColor(i == selected ? 0xFF333333 : 0xFF999999);
            // setAlpha comes after setColor because setColor also sets the alpha.
            paint.setAlpha((int) (255 * scale));
            // Adding a third of the text size to the baseline roughly centres the glyphs on the
            // row.
            canvas.drawText(data.get(i), cx, y + paint.getTextSize() / 3, paint);
        }
    }
}
