/*
 * Nordic DFU service whose only change is the notification target: tapping the progress
 * notification opens DfuOtaActivity.
 */
package com.calbenor.ble.dfu;

import android.app.Activity;

import com.calbenor.activity.DfuOtaActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU 升级服务，通知点开回到升级页面
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuOtaActivity.class;
    }
}
