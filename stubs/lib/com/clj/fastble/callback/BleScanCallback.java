// Stand-in for FastBle's com.clj.fastble.callback.BleScanCallback (FastBle is not served here).
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Once for each device first seen in this scan. */
    public abstract void onScanning(BleDevice bleDevice);

    /** After the scan timeout, with each device found once. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
