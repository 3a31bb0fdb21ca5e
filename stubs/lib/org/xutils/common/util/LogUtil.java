// Stand-in for xUtils3's org.xutils.common.util.LogUtil (not served here): logs under the tag "xUtils".
package org.xutils.common.util;

import android.util.Log;

public class LogUtil {

    public static void d(String msg) {
        Log.d("xUtils", msg);
    }

    public static void e(String msg) {
        Log.e("xUtils", msg);
    }
}
