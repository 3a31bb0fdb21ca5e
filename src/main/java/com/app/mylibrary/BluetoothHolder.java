/*
 * A single process-wide holder for the BluetoothAdapter. It binds to BluetoothLeService and relays
 * the GATT broadcasts it receives to one BroadcastCallback. init must run first, because it sets
 * the activity, context and adapter that the other methods read; before it, mContext is null and
 * bindService or registerReceiver would throw. mService is filled in asynchronously by
 * onServiceConnected. Until then, and after unbindService, the connect, disconnect, write and
 * notification calls do nothing.
 */
package com.app.mylibrary;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.app.scootersdk.BluetoothService;

/**
 * Holds the Bluetooth adapter and the bound BluetoothLeService for API_BLE, and turns the
 * service's broadcasts into BroadcastCallback calls.
 */
public class BluetoothHolder {
    /**
     * Created on the first getInstance call and reused after that; init fills in its fields.
     */
    private static BluetoothHolder instance;

    private Activity mActivity;
    private Context mContext;
    /**
     * Null when the device has no BluetoothManager or adapter; openBluetooth and scanDevice then
     * do nothing.
     */
    private BluetoothAdapter mAdapter;
    private BluetoothService mService;
    /**
     * True only after bindService reported a successful bind; it prevents a second bind and an
     * unbind that was never bound.
     */
    private boolean mBound = false;
    /**
     * Non-null exactly while mReceiver is registered, so it also serves as the registration flag.
     */
    private BroadcastCallback mCallback;

    public static BluetoothHolder getInstance() {
        if (instance == null) {
            instance = new BluetoothHolder();
        }
        return instance;
    }

    /** 是否支持低功耗蓝牙 */
    public static boolean init(Activity activity) {
        BluetoothHolder holder = getInstance();
        holder.mActivity = activity;
        // The application context is used for binding and receiver registration so they are not
        // tied to this activity; the activity itself is kept only to start the enable-Bluetooth
        // screen.
        holder.mContext = activity.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        holder.mAdapter = manager == null ? null : manager.getAdapter();
        // Returns false on a device with no adapter or without BLE, but the activity, context and
        // adapter are stored either way.
        return holder.mAdapter != null && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    // API_BLE 设置机型，但没有调用者读它，故不记录
    public static void SetIsSmallType(int type) {
    }

    // 蓝牙未打开时请求用户打开
    public void openBluetooth() {
        if (mAdapter != null && !mAdapter.isEnabled()) {
            // This starts the system enable dialog without waiting for a result, so the adapter
            // may still be off when the method returns.
            mActivity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder type leaves mService null, so the service-backed calls keep doing
            // nothing.
            if (service instanceof BluetoothService.LocalBinder) {
                mService = ((BluetoothService.LocalBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away; mBound stays true, so unbindService
            // still unbinds.
            mService = null;
        }
    };

    public void bindService() {
        if (!mBound) {
            // mBound takes the result of bindService, so a failed bind can be retried by calling
            // again.
            mBound = mContext.bindService(new Intent(mContext, BluetoothLeService.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindService(boolean isDisconnect) {
        // With isDisconnect true, the service's connection is closed before unbinding; with false,
        // the holder only unbinds.
        if (isDisconnect && mService != null) {
            mService.close();
        }
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        // Cleared here because unbinding does not trigger onServiceDisconnected.
        mService = null;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copied to a local so every branch below uses one callback, even if the field
            // changes.
            BroadcastCallback callback = mCallback;
            String action = intent.getAction();
            if (callback == null) {
                return;
            }
            if (BluetoothService.ACTION_GATT_CONNECTED.equals(action)) {
                callback.connected(intent);
            } else if (BluetoothService.ACTION_GATT_DISCONNECTED.equals(action)) {
                callback.disconnected(intent);
            } else if (BluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                callback.discovered(intent);
            } else if (BluetoothService.ACTION_DATA_AVAILABLE.equals(action)) {
                // getByteArrayExtra gives null when the broadcast carries no data extra.
                callback.data(intent, intent.getByteArrayExtra(BluetoothService.EXTRA_DATA));
            }
        }
    };

    public void registerReceiver(BroadcastCallback callback) {
        // Registers only on the first call; later calls just swap the callback, so the receiver is
        // never registered twice.
        if (mCallback == null) {
            IntentFilter filter = new IntentFilter(BluetoothService.ACTION_GATT_CONNECTED);
            filter.addAction(BluetoothService.ACTION_GATT_DISCONNECTED);
            filter.addAction(BluetoothService.ACTION_GATT_SERVICES_DISCOVERED);
            filter.addAction(BluetoothService.ACTION_DATA_AVAILABLE);
            // targetSdk 34: a receiver of the app's own broadcasts must say it is not exported
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
        }
        mCallback = callback;
    }

    // API_BLE passes the same flag as to unbindService; the receiver is removed either way
    public void unregisterReceiver(boolean isDisconnect) {
        if (mCallback != null) {
            // Unregistering only while mCallback is set avoids the IllegalArgumentException that
            // Android throws for a receiver that is not registered.
            mContext.unregisterReceiver(mReceiver);
            mCallback = null;
        }
    }

    public void enableTXNotification() {
        if (mService != null) {
            mService.enableTXNotification();
        }
    }

    /**
     * stopLeScan must get the same callback object that startLeScan got, or the scan keeps
     * running.
     */
    public void scanDevice(boolean enable, BluetoothAdapter.LeScanCallback callback) {
        if (mAdapter == null) {
            return;
        }
        if (enable) {
            mAdapter.startLeScan(callback);
        } else {
            mAdapter.stopLeScan(callback);
        }
    }

    public void connect(String address) {
        if (mService != null) {
            mService.connect(address);
        }
    }

    public void disconnect() {
        if (mService != null) {
            mService.disconnect();
        }
    }

    public boolean isConnected() {
        // False before the service is bound and after unbinding.
        return mService != null && mService.isConnected();
    }

    public void writeCharacteristic(byte[] value) {
        if (mService != null) {
            mService.writeRXCharacteristic(value);
        }
    }
}
