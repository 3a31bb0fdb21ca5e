/*
 * A TabItem subtype that adds nothing to the title and tag.
 */
package com.calbenor.view.bottomNavigation;

/**
 * 底部导航的文字项
 */
public class BottomTab extends TabItem {

    public BottomTab(String title, String tag) {
        super(title, tag);
    }
}
