/*
 * Checks the Ble5ThWheelActivity gauge screen: its LED blinks from the start, and its gauge values
 * appear only after 1.5 s of main-looper time. It also checks that DrawTemp draws every scale
 * label exactly once on a screen whose height does not divide evenly.
 */
package com.calbenor.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.animation.Animation;

import com.calbenor.R;
import com.calbenor.activity.Ble5ThWheelActivity;
import com.calbenor.view.DrawTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GaugeScreenTest {

    @Test
    public void showsItsValuesAfterASecondAndAHalfAndBlinksTheLed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ble5ThWheelActivity.class);
        Ble5ThWheelActivity screen = Robolectric.buildActivity(Ble5ThWheelActivity.class, intent).setup().get();
        Animation blink = screen.findViewById(R.id.iv_right_led).getAnimation();
        assertEquals(Animation.INFINITE, blink.getRepeatCount());
        // The gauges expose the values they show as content descriptions, and these are still
        // unset right after setup.
        assertEquals(null, screen.findViewById(R.id.dView).getContentDescription());

        // Advances the paused main looper by exactly 1.5 s, running the delayed tasks that fill in
        // the values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("36", screen.findViewById(R.id.dView).getContentDescription());
        assertEquals("36", screen.findViewById(R.id.speedDashboardView).getContentDescription());
        assertEquals("150", screen.findViewById(R.id.tv_thermometer).getContentDescription());
        assertEquals("80%", screen.findViewById(R.id.batter).getContentDescription());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi") // 2340 px high: a twentieth is 117, odd
    public void thermometerLabelsItsScaleOnAnyScreenHeight() {
        List<String> labels = new ArrayList<>();
        // A Canvas that records only the text drawn to it, so the labels can be compared in order.
        new DrawTemp(RuntimeEnvironment.getApplication()).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        // Each of 35 to 41 must appear once and in order, even with the odd step.
        assertEquals(List.of("35", "36", "37", "38", "39", "40", "41"), labels);
    }
}
