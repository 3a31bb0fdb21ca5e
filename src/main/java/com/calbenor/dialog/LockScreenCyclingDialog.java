/*
 * Shows a full-screen bottom dialog that mirrors live ride data while riding with the screen
 * locked. The constructor registers the dialog as the BLE notify listener, so each notification
 * rewrites the battery, speed and trip-mileage text from the received NotifyBean. The dialog
 * cannot be cancelled with back or an outside tap. The slide view reports locked(true) to close
 * it, which is the only way the shown code dismisses it.
 */
package com.calbenor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.ble.scooter_qz.BleCommunicate;
import com.calbenor.ble.scooter_qz.NotifyBean;
import com.calbenor.ble.scooter_qz.NotifyDataListener;
import com.calbenor.utils.DataUtils;
import com.calbenor.utils.FloatValueUtil;
import com.calbenor.view.SlideUnlock.OnLockListener;
import com.calbenor.view.SlideUnlock.SlideHorLockView;
import com.calbenor.view.progress.ProgressLayout;

/**
 * Describe:锁屏骑行dialog
 */
public class LockScreenCyclingDialog extends Dialog implements OnLockListener, NotifyDataListener {
    /**
     * Kept from the constructor; none of the shown methods read it.
     */
    private Context context;
    private ProgressLayout progressLayout;
    private TextView tvSpeed;
    private BleCommunicate bleCommunicate;

    /**
     * setContentView must run before any findViewById call, or those calls return null. The notify
     * listener is registered last, so the views are already bound when the first callback arrives.
     */
    public LockScreenCyclingDialog(Context context, BleCommunicate bleCommunicate) {
        super(context, R.style.DialogBottomStyle);
        this.context = context;
        this.bleCommunicate = bleCommunicate;
        setContentView(R.layout.dialog_lock_screen_cycling);
        tvSpeed = findViewById(R.id.tv_speed);
        // With cancelable off, the back key and outside taps do nothing, so the slide gesture in
        // locked() is the only exit shown here.
        setCancelable(false);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnimationStyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setView();
        bleCommunicate.setNotifyDataListener(this);
    }

    private void setView() {
        progressLayout = findViewById(R.id.mProgress);
        progressLayout.setTimer(200000, 78648);
        progressLayout.setOnCompleteListener(new ProgressLayout.OnCompleteListener() {
            @Override
            public void onComplete() {

            }
        });
        // The dialog listens to the slide view itself, so finishing the slide ends up in locked()
        // below.
        SlideHorLockView slideHorLockView = findViewById(R.id.slide_hor);
        slideHorLockView.setOnLockListener(this);
    }


    /**
     * Only a true value closes the dialog; false is ignored and the ride view stays up.
     */
    @Override
    public void locked(boolean lock) {
        if (lock) {
            dismiss();
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Raw speed and mileage values are in tenths, so they are scaled by 0.1 before formatting. For
     * example, currentSpeed 253 becomes 25.3. Battery is shown as the raw number followed by " %".
     */
    @Override
    public void getNotifyData(NotifyBean notifyBean) {
        //当前电量
        TextView tv_kwh = findViewById(R.id.tv_kwh);
        tv_kwh.setText(notifyBean.surplusBattery + " %");
        // 0 keeps the scaled values as they are. Any other value passes them through
        // DataUtils.getMph first, so a unit flag of 1 or 2 takes the same path.
        if (notifyBean.mileageUnit == 0) {//单位为公里
            //当前速度
            tvSpeed.setText("" + FloatValueUtil.FormatFloat(notifyBean.currentSpeed * 0.1f));
            ((TextView) findViewById(R.id.tv_mileage)).setText("" + FloatValueUtil.FormatFloat(notifyBean.onceMileage * 0.1f));//本次里程
        } else {//单位为英里
            //当前速度
            tvSpeed.setText("" + FloatValueUtil.FormatFloat(DataUtils.getMph(notifyBean.currentSpeed * 0.1f)));
            ((TextView) findViewById(R.id.tv_mileage)).setText("" + FloatValueUtil.FormatFloat(DataUtils.getMph(notifyBean.onceMileage * 0.1f)));//本次里程
        }
    }
}
