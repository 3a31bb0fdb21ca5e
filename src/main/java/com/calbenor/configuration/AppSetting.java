/*
 * Builds an android.resource URI from the application id and a raw resource id, for a video
 * player.
 */
package com.calbenor.configuration;

import com.calbenor.BuildConfig;
import com.calbenor.R;

public class AppSetting {
    /**
     * 登录、注册页背景宣传视频（res/raw/appvideo）
     */
    public static final String URI_PROPAGANDA_VIDEO = "android.resource://" + BuildConfig.APPLICATION_ID + "/" + R.raw.appvideo;
}
