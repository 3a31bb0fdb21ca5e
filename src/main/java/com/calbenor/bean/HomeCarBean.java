/*
 * Supplies the fixed set of five car drawables for the home carousel through one shared instance.
 */
package com.calbenor.bean;

import com.calbenor.R;

import java.util.Arrays;
import java.util.List;

/**
 * 首页车型轮播的数据
 */
public class HomeCarBean {
    private static final HomeCarBean INSTANCE = new HomeCarBean();

    public static HomeCarBean get() {
        return INSTANCE;
    }

    public List<HomeCarItem> getData() {
        // Builds a new fixed-size list on each call; add or remove on it throws
        // UnsupportedOperationException.
        return Arrays.asList(
                new HomeCarItem(R.drawable.image_es09),
                new HomeCarItem(R.drawable.image_es11),
                new HomeCarItem(R.drawable.image_es12),
                new HomeCarItem(R.drawable.image_es14),
                new HomeCarItem(R.drawable.image_eb08));
    }
}
