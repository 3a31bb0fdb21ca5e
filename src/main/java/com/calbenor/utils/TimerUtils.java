/*
 * Formats seconds as zero-padded hours, minutes and seconds. For example, 3725 gives "01:02:05".
 */
package com.calbenor.utils;

import java.util.Locale;

public class TimerUtils {

    /**
     * 秒数转 "HH:mm:ss"
     */
    public static String getTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
