/*
 * Plays the video at a URI string; looping is switched on in the prepared callback, where the
 * MediaPlayer is handed over.
 */
package com.calbenor.utils;

import android.net.Uri;

import com.calbenor.view.CustomVideoView;

public class MediaPlayUtils {

    /**
     * 循环播放 uri 指向的视频
     */
    public static void startPlayVideo(CustomVideoView videoView, String uri) {
        videoView.setVideoURI(Uri.parse(uri));
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        videoView.start();
    }
}
