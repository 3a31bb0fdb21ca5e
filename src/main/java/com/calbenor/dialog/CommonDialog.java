package com.calbenor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.calbenor.R;

/**
 * 通用弹窗: a full-width dialog over the given layout, at the given gravity. Bottom dialogs slide
 * in like the other bottom dialogs of the app.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int layoutId, int gravity) {
        super(context, R.style.DialogBottomStyle);
        setContentView(layoutId);
        Window window = getWindow();
        window.setGravity(gravity);
        if (gravity == Gravity.BOTTOM) {
            window.setWindowAnimations(R.style.DialogBottomAnimationStyle);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
