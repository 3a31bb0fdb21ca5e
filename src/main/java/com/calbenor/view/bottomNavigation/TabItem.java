/*
 * A title and tag pair, both final and set only by the constructor.
 */
package com.calbenor.view.bottomNavigation;

/**
 * 底部导航的一项：标题和用来区分的 tag
 */
public class TabItem {
    public final String title;
    public final String tag;

    public TabItem(String title, String tag) {
        this.title = title;
        this.tag = tag;
    }
}
