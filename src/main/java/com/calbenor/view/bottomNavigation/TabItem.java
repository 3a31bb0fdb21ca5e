package com.calbenor.view.bottomNavigation;

/**
 * 底部导航的一项（MainActivity.getTabList 只建列表，没有读标题和 tag 的调用者）
 */
public class TabItem {
}
