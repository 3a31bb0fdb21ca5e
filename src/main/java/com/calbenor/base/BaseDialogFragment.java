/*
 * Base for dialog fragments that take their theme, layout, window style and view setup from
 * callback methods implemented by subclasses. The framework calls getTheme, onCreateDialog,
 * onCreateView and onViewCreated in turn, and each forwards to bindTheme, setWindowStyle,
 * bindLayout and initView. Showing and dismissing are posted to the host activity's UI thread and
 * skipped once that activity is finishing or destroyed. Cancel and dismiss events go to the
 * callback hooks, and dismiss also goes to an optional listener.
 */
package com.calbenor.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calbenor.dialog.DialogLayoutCallback;

public abstract class BaseDialogFragment extends DialogFragment implements DialogLayoutCallback {

    protected FragmentActivity mActivity;
    protected OnCancelListener onCancelListener;

    /**
     * The activity held here lets show and dismiss run on its UI thread and check its lifecycle
     * before the fragment is attached.
     */
    public BaseDialogFragment(FragmentActivity mActivity) {
        this.mActivity = mActivity;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @StyleRes
    @Override
    public int getTheme() {
        int theme = bindTheme();
        // A bindTheme result of -1 means no custom theme, so DialogFragment's default is kept.
        return theme == -1 ? super.getTheme() : theme;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setWindowStyle(dialog.getWindow());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(bindLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(this, view);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        onCancel(this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        onDismiss(this);
        // Only dismissal reaches this listener; onCancel does not call it.
        if (onCancelListener != null) {
            onCancelListener.onDismiss();
        }
    }

    public void show() {
        show(getClass().getSimpleName());
    }

    public void show(final String tag) {
        mActivity.runOnUiThread(() -> {
            if (isActivityAlive()) {
                FragmentManager fm = mActivity.getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment);
                }
                // isAdded keeps the same instance from being added a second time when show is
                // called again.
                if (!isAdded()) {
                    BaseDialogFragment.super.show(fm, tag);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        mActivity.runOnUiThread(() -> {
            if (isActivityAlive()) {
                // dismissAllowingStateLoss lets the dismissal proceed even after the activity has
                // saved its state, where a plain dismiss would throw.
                BaseDialogFragment.super.dismissAllowingStateLoss();
            }
        });
    }

    private boolean isActivityAlive() {
        return (mActivity != null) && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    public interface OnCancelListener {
        void onDismiss();
    }
}
