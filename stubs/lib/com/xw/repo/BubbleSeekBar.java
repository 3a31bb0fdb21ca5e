/*
 * Stand-in for BubbleSeekBar (com.xw.repo): a SeekBar with custom section texts under the track (one
 * section per step) that reports progress changes, the value at finger-up and the final value.
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * This class extends SeekBar, so SeekBar's methods and attributes apply to it. The library class
 * is drawn as a plain View instead.
 */
public class BubbleSeekBar extends SeekBar {

    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SparseArray<String> sectionTexts = new SparseArray<>();
    private OnProgressChangedListener listener;
    private int labelSpace;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // The int progress is passed again as progressFloat. The library reports the
                    // exact float value of its range.
                    listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
                    if (!fromUser) {
                        listener.getProgressOnFinally(BubbleSeekBar.this, progress, progress, false);
                    }
                }
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgress());
                    listener.getProgressOnFinally(BubbleSeekBar.this, getProgress(), getProgress(), true);
                }
            }
        });
    }

    /** The app only hides the bubble (transparent), so none is drawn. */
    public void setBubbleColor(int color) {
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        sectionTexts = customSectionTextArray.onCustomize(sectionCount(), new SparseArray<String>());
        // texts go in extra bottom padding, so the track keeps its place above them
        int space = sectionTexts.size() > 0 ? (int) (paint.getTextSize() * 1.5f) : 0;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() - labelSpace + space);
        labelSpace = space;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    private int min() {
        return Build.VERSION.SDK_INT >= 26 ? getMin() : 0;
    }

    private int sectionCount() {
        return Math.max(1, getMax() - min());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft(), width = getWidth() - left - getPaddingRight();
        for (int i = 0; i < sectionTexts.size(); i++) {
            float x = left + width * sectionTexts.keyAt(i) / (float) sectionCount();
            canvas.drawText(sectionTexts.valueAt(i), x, getHeight() - paint.getTextSize() / 2, paint);
        }
    }
}
