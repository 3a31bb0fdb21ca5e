/*
 * A TextView that always reports itself as focused, so marquee scrolling runs without real focus;
 * the constructors only pass through.
 */
package com.calbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以直接跑马灯效果的文本控件，TextView默认需要获得焦点才能有跑马灯效果
 */

public class MarqueeTextView extends TextView {

    //如果需要在代码中直接new该对象或者需要在xml中使用该控件，你必须定义不同的构造函数
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //直接显示跑马灯效果
    @Override
    public boolean isFocused() {
        // Only the focus check changes; the text still has to be single-line with marquee
        // ellipsizing to scroll.
        return true;
    }

}
