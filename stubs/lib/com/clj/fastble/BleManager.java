// Stand-in for FastBle's com.clj.fastble.BleManager (FastBle is not served here): the members the app
// calls, doing the work over android.bluetooth.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans with BluetoothLeScanner, connects with connectGatt and discovers the services, subscribes by
 * setCharacteristicNotification plus the 0x2902 descriptor, writes (in chunks when asked). Each
 * connection runs one GATT request at a time, in order. Every callback comes on the main thread.
 */
public class BleManager {

    private static final String TAG = "BleManager";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();    // connected devices by MAC
    private Context context;
    private boolean logEnabled;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;
    private long scanTimeOut = 10000;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** A failed connect is tried again up to count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(long time) {
        operateTimeout = time;
        return this;
    }

    /**
     * Only the scan timeout is taken from the rule in this stub, so every device the scanner
     * reports reaches onScanning, unlike FastBle, which also applies the rule's service UUIDs,
     * names, MAC and auto-connect setting.
     */
    public void initScanRule(BleScanRuleConfig config) {
        scanTimeOut = config.getScanTimeOut();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void scan(BleScanCallback callback) {
        if (!isBlueEnable()) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        Scan scan = new Scan(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner(), callback);
        handler.post(() -> callback.onScanStarted(true));
        scan.scanner.startScan(scan);
        handler.postDelayed(scan, scanTimeOut);
    }

    public void connect(String mac, BleGattCallback callback) {
        // onStartConnect is posted before Bluetooth is checked, so a connect with Bluetooth off
        // gets onStartConnect and then onConnectFail in this stub, unlike FastBle, which reports
        // onConnectFail without onStartConnect. This method also returns nothing, where FastBle's
        // connect returns the BluetoothGatt.
        handler.post(callback::onStartConnect);
        if (!isBlueEnable()) {
            handler.post(() -> callback.onConnectFail(new BleDevice(null, mac),
                    new BleException(BleException.OTHER, "Bluetooth not enabled")));
            return;
        }
        Link old = links.get(mac);
        if (old != null) {
            old.lost(true, BluetoothGatt.GATT_SUCCESS);
        }
        new Link(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), callback).attempt();
    }

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        BluetoothGattCharacteristic ch = link == null ? null : link.find(service, characteristic);
        if (ch == null) {
            BleException e = missing(link);
            handler.post(() -> callback.onNotifyFailure(e));
        } else {
            link.enqueue(link.new Op(ch, callback, null, null));
        }
    }

    /** split: in chunks of setSplitWriteNum bytes, each reported by onWriteSuccess. */
    public void write(BleDevice device, String service, String characteristic, byte[] data, boolean split,
                      BleWriteCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        BluetoothGattCharacteristic ch = link == null ? null : link.find(service, characteristic);
        if (ch == null) {
            BleException e = missing(link);
            handler.post(() -> callback.onWriteFailure(e));
            return;
        }
        List<byte[]> chunks = new ArrayList<>();
        // A null data array throws here at data.length in this stub, unlike FastBle, which reports
        // a null array through onWriteFailure.
        int step = Math.max(1, split ? splitWriteNum : data.length);
        for (int i = 0; i == 0 || i < data.length; i += step) {
            chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + step)));
        }
        link.enqueue(link.new Op(ch, null, callback, chunks));
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            link.lost(true, BluetoothGatt.GATT_SUCCESS);
        }
    }

    private static BleException missing(Link link) {
        return link == null ? new BleException(BleException.NOT_CONNECTED, "This device not connect!")
                : new BleException(BleException.OTHER, "This service or characteristic not found");
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    /** One scan: reports each new device, and when run (the timeout) stops and hands on the list. */
    private class Scan extends ScanCallback implements Runnable {
        final Map<String, BleDevice> found = new LinkedHashMap<>();
        final BluetoothLeScanner scanner;
        final BleScanCallback callback;
        boolean done;

        Scan(BluetoothLeScanner scanner, BleScanCallback callback) {
            this.scanner = scanner;
            this.callback = callback;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleDevice device = new BleDevice(result.getDevice().getName(), result.getDevice().getAddress());
            handler.post(() -> {
                if (!done && !found.containsKey(device.getMac())) {
                    found.put(device.getMac(), device);
                    log("found " + device.getName() + " " + device.getMac());
                    callback.onScanning(device);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(this);
        }

        @Override
        public void run() {
            if (done) {
                return;
            }
            done = true;
            handler.removeCallbacks(this);
            if (isBlueEnable()) {
                scanner.stopScan(this);
            }
            callback.onScanFinished(new ArrayList<>(found.values()));
        }
    }

    /** The GATT client of one device: connect attempts, then its requests one at a time. */
    private class Link extends BluetoothGattCallback {
        final BluetoothDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        final ArrayDeque<Op> ops = new ArrayDeque<>();
        final Runnable timeout = () -> failed(new BleException(BleException.TIMEOUT, "Connect timeout"));
        BluetoothGatt gatt;
        int retries = reConnectCount;
        boolean connected;

        Link(BluetoothDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BleDevice bleDevice() {
            return new BleDevice(device.getName(), device.getAddress());
        }

        void attempt() {
            // The connection is always made with autoConnect false in this stub, whatever the scan
            // rule says.
            gatt = device.connectGatt(context, false, this);
            handler.postDelayed(timeout, connectOverTime);
        }

        // a connect attempt failed: try again while retries last, else report it
        void failed(BleException e) {
            log(device.getAddress() + " " + e);
            handler.removeCallbacks(timeout);
            gatt.close();
            gatt = null;
            if (retries-- > 0) {
                handler.postDelayed(this::attempt, reConnectInterval);
            } else {
                callback.onConnectFail(bleDevice(), e);
            }
        }

        // the connection is gone, asked for by the app (active) or dropped; queued requests go with it
        void lost(boolean active, int status) {
            BluetoothGatt g = gatt;
            connected = false;
            gatt = null;
            links.remove(device.getAddress());
            for (Op op : ops) {
                handler.removeCallbacks(op);
            }
            ops.clear();
            if (active) {
                g.disconnect();
            }
            g.close();
            callback.onDisConnected(active, bleDevice(), g, status);
        }

        BluetoothGattCharacteristic find(String service, String characteristic) {
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                log(device.getAddress() + " state " + newState + " status " + status);
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!connected && !g.discoverServices()) {
                        failed(new BleException(BleException.GATT, "Discover services not started"));
                    }
                } else if (connected) {
                    lost(false, status);
                } else {
                    failed(new BleException(BleException.GATT, "Connect failed, gatt status " + status));
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt || connected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failed(new BleException(BleException.GATT, "Discover services failed, gatt status " + status));
                    return;
                }
                handler.removeCallbacks(timeout);
                connected = true;
                links.put(device.getAddress(), this);
                callback.onConnectSuccess(bleDevice(), g, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            answer(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            answer(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(ch.getUuid(), ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            changed(ch.getUuid(), value);
        }

        void changed(UUID uuid, byte[] value) {
            byte[] data = value.clone();
            handler.post(() -> {
                BleNotifyCallback notify = notifies.get(uuid);
                if (connected && notify != null) {
                    notify.onCharacteristicChanged(data);
                }
            });
        }

        void answer(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g == gatt) {
                    finish(status == BluetoothGatt.GATT_SUCCESS ? null
                            : new BleException(BleException.GATT, "Gatt status " + status));
                }
            });
        }

        void enqueue(Op op) {
            ops.add(op);
            if (ops.size() == 1) {
                start();
            }
        }

        // sends the request at the head of the queue (its next chunk, for a write)
        void start() {
            Op op = ops.peek();
            if (op == null) {
                return;
            }
            handler.postDelayed(op, operateTimeout);
            boolean sent;
            if (op.notify != null) {
                notifies.put(op.ch.getUuid(), op.notify);
                BluetoothGattDescriptor cccd = op.ch.getDescriptor(CCCD);
                sent = gatt.setCharacteristicNotification(op.ch, true) && cccd != null
                        && cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && gatt.writeDescriptor(cccd);
            } else {
                sent = op.ch.setValue(op.chunks.get(op.sent)) && gatt.writeCharacteristic(op.ch);
            }
            if (!sent) {
                finish(new BleException(BleException.OTHER, "Request not accepted by the gatt"));
            }
        }

        // the head request's step ended: e is null on success; then the next chunk or request goes
        void finish(BleException e) {
            Op op = ops.peek();
            if (op == null) {
                return;
            }
            handler.removeCallbacks(op);
            if (e != null) {
                log(device.getAddress() + " " + e);
                if (op.write != null) {
                    op.write.onWriteFailure(e);
                } else {
                    notifies.remove(op.ch.getUuid());
                    op.notify.onNotifyFailure(e);
                }
            } else if (op.write != null) {
                op.sent++;
                op.write.onWriteSuccess(op.sent, op.chunks.size(), op.chunks.get(op.sent - 1));
                if (op.sent < op.chunks.size() && ops.peek() == op) {
                    start();
                    return;
                }
            } else {
                op.notify.onNotifySuccess();
            }
            if (ops.peek() == op) {
                ops.poll();
                start();
            }
        }

        /** A notify subscription or a write; run is its operate timeout. */
        class Op implements Runnable {
            final BluetoothGattCharacteristic ch;
            final BleNotifyCallback notify;
            final BleWriteCallback write;
            final List<byte[]> chunks;
            int sent;

            Op(BluetoothGattCharacteristic ch, BleNotifyCallback notify, BleWriteCallback write, List<byte[]> chunks) {
                this.ch = ch;
                this.notify = notify;
                this.write = write;
                this.chunks = chunks;
            }

            @Override
            public void run() {
                finish(new BleException(BleException.TIMEOUT, "Operate timeout"));
            }
        }
    }
}
