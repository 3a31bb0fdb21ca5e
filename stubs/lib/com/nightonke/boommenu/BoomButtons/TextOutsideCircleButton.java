package com.nightonke.boommenu.BoomButtons;

import android.content.Context;

/* Stand-in for BoomMenu's TextOutsideCircleButton: the image with its text below it. */
public class TextOutsideCircleButton extends BoomButton {

    TextOutsideCircleButton(Context context, Builder builder, int index) {
        super(context, builder, index, VERTICAL);
    }

    public static class Builder extends BoomButton.Builder {

        @Override
        public BoomButton build(Context context, int index) {
            return new TextOutsideCircleButton(context, this, index);
        }
    }
}
