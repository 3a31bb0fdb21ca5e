/*
 * Callbacks through which BleCommunicate reports connection progress and each received frame;
 * BleCommunicate calls every method except onWriteSuccess and onWriteFailure.
 */
package com.calbenor.ble.eb08_dt;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public interface BleWriteNotifyListener {
   void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);
   void onStartConnect();
   void onConnectFail();
   void onDisConnected();
   void onWriteSuccess(int current, int total, byte[] justWrite);
   void onWriteFailure(BleException exception,int status);
   void onCharacteristicChanged(byte[] data);
}
