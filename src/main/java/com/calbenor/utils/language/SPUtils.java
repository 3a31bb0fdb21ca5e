/*
 * Reads and writes strings in the private "language_setting" preferences file. A missing key reads
 * as "", and apply makes a write visible in memory at once while saving to disk in the background.
 */
package com.calbenor.utils.language;

import android.content.Context;

/**
 * 语言设置单独保存在自己的文件里
 */
public class SPUtils {
    private static final String FILE_NAME = "language_setting";

    public static String getLanguageString(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveLanguageString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
