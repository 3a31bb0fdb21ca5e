/*
 * A checked text view that, in every constructor, applies a typeface loaded from the "BEBAS.TTF"
 * asset once the superclass has handled the XML attributes.
 */
package com.calbenor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

public class MyAppCompatCheckedTextView extends AppCompatCheckedTextView {

    public MyAppCompatCheckedTextView(Context context) {
        super(context);

        applyCustomFont(context);
    }

    public MyAppCompatCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context);
    }

    public MyAppCompatCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        // Because this runs after super, it overrides any typeface from style attributes; each
        // instance loads the asset again.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "BEBAS.TTF"));
    }
}
