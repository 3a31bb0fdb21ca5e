package com.calbenor.view.SlideUnlock;

/**
 * 滑动解锁结果：滑块拖到尽头为 true，中途松手为 false
 */
public interface OnLockListener {
    void locked(boolean lock);
}
