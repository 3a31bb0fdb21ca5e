/*
 * Starts an endless alpha animation on a view. It fades from opaque to transparent in 500 ms and,
 * in reverse mode, back again, so one full blink lasts a second.
 */
package com.calbenor.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

/**
 * 让控件一直闪烁（透明度在 1 和 0 之间来回变）
 */
public class ButtonsScintillation {

    public static void startFlick(View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
