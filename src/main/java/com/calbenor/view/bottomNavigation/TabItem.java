package com.calbenor.view.bottomNavigation;

import android.content.Context;
import android.view.View;

/**
 * 底部导航的一项：标题、用来区分的 tag 和显示它的控件（setSelected 切换选中样式）
 */
public abstract class TabItem {
    public final String title;
    public final String tag;

    protected TabItem(String title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public abstract View createView(Context context);
}
