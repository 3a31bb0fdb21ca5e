/* Stand-in for BoomMenu's BoomButton: one button of an open BoomMenuButton, an image beside (or above) its texts. */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BoomButton extends LinearLayout {

    BoomButton(Context context, Builder builder, int orientation) {
        super(context);
        setOrientation(orientation);
        setGravity(Gravity.CENTER);
        float dp = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * dp);
        setPadding(pad, pad, pad, pad);
        if (builder.imageRes != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(builder.imageRes);
            addView(image, new LayoutParams((int) (40 * dp), (int) (40 * dp)));
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        if (builder.textRes != 0) {
            TextView text = new TextView(context);
            text.setText(builder.textRes);
            text.setTextColor(Color.WHITE);
            text.setTextSize(16);
            texts.addView(text);
        }
        if (builder.subTextRes != 0) {
            TextView sub = new TextView(context);
            sub.setText(builder.subTextRes);
            sub.setTextColor(0xFFDDDDDD);
            sub.setTextSize(12);
            texts.addView(sub);
        }
        addView(texts);
    }

    public abstract static class Builder {

        int imageRes, textRes, subTextRes;

        /** Not kept: the app adds no builder with a listener to a menu (its Ham buttons have none). */
        public Builder listener(OnBMClickListener listener) {
            // A tap thus reaches only the menu's OnBoomListener.onClicked; BoomMenu would also
            // call this listener's onBoomButtonClick with the button's index.
            return this;
        }

        public abstract BoomButton build(Context context);
    }
}
