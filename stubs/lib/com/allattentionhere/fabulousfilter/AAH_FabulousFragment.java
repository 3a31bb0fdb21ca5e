/*
 * Stand-in for FabulousFilter's AAH_FabulousFragment on material's BottomSheetDialogFragment: the subclass
 * hands over its views in setupDialog; closeFilter fades out, dismisses and reports to Callbacks.onResult.
 */
package com.allattentionhere.fabulousfilter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AAH_FabulousFragment extends BottomSheetDialogFragment {

    public interface Callbacks {
        void onResult(Object result);
    }

    private int animationDuration, peekHeight;
    private Callbacks callbacks;
    private View viewgroupStatic, viewMain, mainContentView;
    private FloatingActionButton parentFab;

    public void setAnimationDuration(int millis) {
        animationDuration = millis;
    }

    public void setPeekHeight(int dp) {
        peekHeight = dp;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setViewgroupStatic(View view) {
        viewgroupStatic = view;
    }

    public void setViewMain(View view) {
        viewMain = view;
    }

    public void setMainContentView(View view) {
        mainContentView = view;
    }

    public void setParentFab(FloatingActionButton fab) {
        parentFab = fab;
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setContentView(mainContentView);
        ((BottomSheetDialog) dialog).getBehavior().setPeekHeight((int) (peekHeight * getResources().getDisplayMetrics().density));
        mainContentView.getViewTreeObserver().addOnPreDrawListener(() -> {
            // lift the static group by as much of it as lies below the screen
            View sheet = (View) mainContentView.getParent();
            int bottom = viewgroupStatic.getHeight();
            for (View v = viewgroupStatic; v != sheet; v = (View) v.getParent()) {
                bottom += v.getTop();
            }
            int visible = ((View) sheet.getParent()).getHeight() - sheet.getTop();
            viewgroupStatic.setTranslationY(Math.min(0, visible - bottom));
            return true;
        });
        viewMain.setAlpha(0);
        viewMain.animate().alpha(1).setDuration(animationDuration);
        if (parentFab != null) {
            parentFab.hide();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (parentFab != null) {
            parentFab.show();
        }
    }

    /** Closes the sheet when its animation ends, then reports o to the callbacks. */
    public void closeFilter(final Object o) {
        viewMain.animate().alpha(0).setDuration(animationDuration).withEndAction(() -> {
            // the host may have saved its state by the time the animation ends
            dismissAllowingStateLoss();
            callbacks.onResult(o);
        });
    }
}
