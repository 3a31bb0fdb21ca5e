// Test-scope stand-in for a BLE scooter (no real device, not part of the app), built on Robolectric
// 4.18.1's Bluetooth shadows.
package com.calbenor.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * One scooter of any model: shows in scans, accepts connections, records the frames the app writes and
 * notifies the frames a test hands it once the app has enabled notifications (0x2902).
 */
public class ScooterStandIn {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final List<BluetoothGattService> services;
    private final BluetoothGattCharacteristic notify;
    private final List<byte[]> written = new ArrayList<>();

    /** name may be null (a device that advertises none). */
    public ScooterStandIn(String name, String mac, String notifyService, String notifyUuid,
                          String writeService, String writeUuid) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);

        notify = new BluetoothGattCharacteristic(UUID.fromString(notifyUuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        // every write reaches the characteristic through setValue (ShadowBluetoothGatt.writeCharacteristic too)
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(writeUuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                written.add(value.clone());
                return super.setValue(value);
            }
        };
        BluetoothGattService ns = new BluetoothGattService(UUID.fromString(notifyService),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService ws = UUID.fromString(writeService).equals(ns.getUuid()) ? ns
                : new BluetoothGattService(UUID.fromString(writeService), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ns.addCharacteristic(notify);
        ws.addCharacteristic(write);
        services = ns == ws ? Arrays.asList(ns) : Arrays.asList(ns, ws);

        ScanResult result = new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    // a new connection from the app: services ready, notifications off, connected on the main looper
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        shadow.allowCharacteristicNotification(notify);
        notify.getDescriptor(CCCD).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shadow.isClosed()) {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    /** The frames the app wrote, in order (a live list: a test may clear it). */
    public List<byte[]> written() {
        return written;
    }

    /** Notifies frame on each open connection; false when none is open with notifications enabled. */
    public boolean send(byte[] frame) {
        boolean sent = false;
        if (Arrays.equals(notify.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
                ShadowBluetoothGatt shadow = shadowOf(gatt);
                if (shadow.isConnected()) {
                    notify.setValue(frame);
                    shadow.getGattCallback().onCharacteristicChanged(gatt, notify, frame);
                    sent = true;
                }
            }
        }
        return sent;
    }

    /** The scooter drops its connections (switched off or out of range). */
    public void disconnect() {
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }
}
