/* Stand-in for BoomMenu's TextOutsideCircleButton: the image with its text below it. */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;

public class TextOutsideCircleButton extends BoomButton {

    TextOutsideCircleButton(Context context, Builder builder) {
        super(context, builder, VERTICAL);
    }

    public static class Builder extends BoomButton.Builder {

        @Override
        public BoomButton build(Context context) {
            return new TextOutsideCircleButton(context, this);
        }
    }
}
