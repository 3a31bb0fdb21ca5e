/*
 * Loads an image URL into an ImageView with Glide in three styles: plain, circle-cropped with the
 * icon_header placeholder, and with bg_black as both the placeholder and the error image.
 */
package com.calbenor.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calbenor.R;

public class GlideUtils {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 圆形头像，无图时显示默认头像
     */
    public static void loadCircleImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.icon_header).circleCrop().into(imageView);
    }

    /**
     * 加载前及失败时为黑底
     */
    public static void loadBlackImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.bg_black).error(R.drawable.bg_black).into(imageView);
    }
}
