package com.calbenor.view.bottomNavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 只有文字的底部导航项，选中时文字变为主题蓝
 */
public class BottomTab extends TabItem {

    public BottomTab(String title, String tag) {
        super(title, tag);
    }

    @Override
    public View createView(Context context) {
        TextView view = new TextView(context);
        view.setText(title);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFF3A9CF5, 0xFF999999}));
        return view;
    }
}
