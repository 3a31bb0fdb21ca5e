/*
 * Immutable holder for one carousel image, stored as a drawable resource id.
 */
package com.calbenor.bean;

/**
 * 首页车型轮播的一项：车型图片
 */
public class HomeCarItem {
    private final int image;

    public HomeCarItem(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
