package com.calbenor.dialog;

import android.view.View;
import android.view.Window;

import com.calbenor.base.BaseDialogFragment;

/**
 * What a BaseDialogFragment subclass supplies: theme (-1 keeps the default), layout, view set-up,
 * window style, and the cancel/dismiss callbacks.
 */
public interface DialogLayoutCallback {

    int bindTheme();

    int bindLayout();

    void initView(BaseDialogFragment dialog, View contentView);

    void setWindowStyle(Window window);

    void onCancel(BaseDialogFragment dialog);

    void onDismiss(BaseDialogFragment dialog);
}
