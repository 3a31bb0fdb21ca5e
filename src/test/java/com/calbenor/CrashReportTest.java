/*
 * Checks the app's crash handling: two threads die from uncaught exceptions. Both must appear in
 * ErrorText.txt under FiveWheelApplication.getRootFile, each exactly once. Both must also reach
 * the default handler that was in place before the app.
 */
package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    // the handler the app finds in place (on a device, the one that ends the process)
    private static final List<Throwable> handedOn = new ArrayList<>();

    @BeforeClass
    public static void systemHandler() {
        // Installed before any test, so the application Robolectric creates for the test finds
        // this recorder as the existing default handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
    }

    @Test
    public void uncaughtExceptionIsAppendedToErrorText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File report = new File(FiveWheelApplication.getRootFile(app), "ErrorText.txt");
        for (String message : new String[]{"first crash", "second crash"}) {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException(message);
            });
            thread.start();
            // join ensures the handler has finished writing before the file is read.
            thread.join();
        }
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("first crash") && text.contains("second crash"));
        // Two occurrences split the text into three parts, so a repeated report would fail this.
        assertEquals(2, text.split("IllegalStateException").length - 1);
        assertEquals(2, handedOn.size());
    }
}
