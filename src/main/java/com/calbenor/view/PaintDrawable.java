/*
 * An abstract Drawable base that keeps one anti-aliased fill Paint, initially opaque grey, for
 * subclasses to draw with. Colour, alpha and colour-filter calls all go to that Paint.
 */
package com.calbenor.view;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 可以通过 color 来上色的的 Drawable
 */

public abstract class PaintDrawable extends Drawable {

    protected PaintDrawable() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffaaaaaa);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        // Changes only the alpha byte, so a later setColor replaces it with the new colour's own
        // alpha.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever the paint's alpha, so the framework never treats
        // this drawable as opaque.
        return PixelFormat.TRANSLUCENT;
    }

    protected Paint mPaint;
}
