/* Stand-in for BoomMenu's HamButton: a wide rounded bar with the image on the left of text and sub text. */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class HamButton extends BoomButton {

    HamButton(Context context, Builder builder) {
        super(context, builder, HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        // The colour is fixed here; BoomMenu's builders let each button set its own with
        // normalColor.
        background.setColor(0xFF3F51B5);
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    public static class Builder extends BoomButton.Builder {

        public Builder normalImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public Builder normalTextRes(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public Builder subNormalTextRes(int subTextRes) {
            this.subTextRes = subTextRes;
            return this;
        }

        @Override
        public BoomButton build(Context context) {
            return new HamButton(context, this);
        }
    }
}
