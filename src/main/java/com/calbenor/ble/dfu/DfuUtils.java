/*
 * Thin wrapper over the Nordic DFU library. A caller registers a progress listener, starts an
 * update of a zip file on a device given by MAC and name, and later unregisters the same listener.
 * The shared instance keeps no state, so dispose must get the listener object that was registered.
 */
package com.calbenor.ble.dfu;

import android.content.Context;
import android.os.Build;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 固件升级：把 zip 固件交给 Nordic DFU 服务
 */
public class DfuUtils {
    private static final DfuUtils INSTANCE = new DfuUtils();

    public static DfuUtils getInstance() {
        return INSTANCE;
    }

    public void setmDfuProgressListener(Context context, DfuProgressListener listener) {
        DfuServiceListenerHelper.registerProgressListener(context, listener);
    }

    public void startUpdate(Context context, String mac, String name, String zipPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need this notification channel before the service can post its
            // progress notification.
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }
        // start only launches DfuService; progress, completion and errors reach the caller through
        // the registered listener.
        new DfuServiceInitiator(mac)
                .setDeviceName(name)
                .setZip(zipPath)
                .start(context, DfuService.class);
    }

    public void dispose(Context context, DfuProgressListener listener) {
        DfuServiceListenerHelper.unregisterProgressListener(context, listener);
    }
}
