/*
 * Launches the app the way the launcher does, with prefs cleared by the test application. It
 * checks that a new user lands on GuidanceActivity showing both account choices.
 */
package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbenor.activity.GuidanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserLandsOnGuidance() throws Exception {
        Activity screen = AppStart.launch();
        assertEquals(GuidanceActivity.class, screen.getClass());
        List<String> texts = AppStart.visibleTexts(screen);
        // Passing the collected texts as the message shows everything that was visible when this
        // fails.
        assertTrue(texts.toString(), texts.contains("I have an account"));
        assertTrue(texts.toString(), texts.contains("Register"));
    }
}
