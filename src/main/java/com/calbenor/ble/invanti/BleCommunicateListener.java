/*
 * Callback contract BleCommunicate uses to report connection lifecycle, notification failure and
 * each decoded status frame; it skips every call when the listener is null.
 */
package com.calbenor.ble.invanti;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public interface BleCommunicateListener {
    // 开始连接
    void onStartConnect();
    // 连接失败
    void onConnectFail();
    // 连接成功
    void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);
    // 断开连接
    void onDisConnected();
    // 通道
    void getNotifyFail(BleException exception);
    // 信息
    void getNotifyData(InvantiNotifyBean invantiNotifyBean);
}
