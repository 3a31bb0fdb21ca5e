/*
 * Manages one BLE device through FastBle's BleManager. bleConnect connects to a MAC address and
 * passes connection events to a BleWriteNotifyListener. bleWrite sends raw bytes to characteristic
 * ffe9, and getBleNotify subscribes to ffe4 and runs every notification through checkData.
 * checkData either passes a packet that CmdUtils accepts, or buffers failing fragments, joins them
 * and cuts out frames that start with 0x55 and whose length comes from their third byte. Each
 * frame delivered to the listener also clears the pending command in comSendStatuThread.
 * getBleNotify must run before checkData, because only getBleNotify creates the fragment buffers.
 */
package com.calbenor.ble.eb08_dt;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.utils.CmdUtils;
import com.calbenor.utils.DataUtils;
import com.calbenor.utils.HexUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class BleCommunicate {


    private static final String TAG = "MainActivity_ble";

    /**
     * Notifications use service ffe0 with characteristic ffe4, while writes go to a different
     * service, ffe5, with characteristic ffe9.
     */
    private String uuidService = "0000ffe0-0000-1000-8000-00805f9b34fb";

    private String uuidNotify = "0000ffe4-0000-1000-8000-00805f9b34fb";

    private String uuidWriteService = "0000ffe5-0000-1000-8000-00805f9b34fb";

    private String uuidWrite = "0000ffe9-0000-1000-8000-00805f9b34fb";


    /**
     * Public so callers can install or replace the timeout watcher. A watcher's run loop ends once
     * this field no longer refers to it, so assigning null or a new instance stops the old one.
     */
    public comSendStatuThread comSendStatuThread;

    private BleWriteNotifyListener bleWriteNotifyListener;
    /**
     * Holds fragments that failed CmdUtils.checkData, kept across notifications until a full frame
     * can be cut from them.
     */
    private List<byte[]> list;
    /**
     * Copy of list taken at the last merge. A later valid packet removes exactly these array
     * instances from list, because byte[] equality is identity.
     */
    private List<byte[]> tempList;
    /**
     * Last address given to bleConnect, reused for a reconnect when a write fails.
     */
    private String mac;

    public BleCommunicate(BleWriteNotifyListener bleWriteNotifyListener) {
        this.bleWriteNotifyListener = bleWriteNotifyListener;
    }

    /**
     * Only onConnectSuccess passes its arguments on to the listener; the failure and disconnect
     * details are dropped.
     */
    public void bleConnect(String address) {
        mac = address;
        {
            BleManager.getInstance().connect(address, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    bleWriteNotifyListener.onStartConnect();
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    bleWriteNotifyListener.onConnectFail();
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    bleWriteNotifyListener.onConnectSuccess(bleDevice, gatt, status);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    bleWriteNotifyListener.onDisConnected();
                }
            });
        }
    }

    /**
     * Write results are only logged here; this class never calls the listener's write callbacks.
     */
    public void bleWrite(byte[] data, BleDevice bleDevice) {
        BleManager.getInstance().write(
                bleDevice,
                uuidWriteService,
                uuidWrite,
                data,
                false,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d(TAG + "--写入成功onWriteSuccess--current==" + current + "--justWrite--" +
                                HexUtil.formatHexString(justWrite));

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.d(TAG + "--写入失败onWriteFailure--" + exception.toString());
                        // Only this failure triggers a reconnect to the last bleConnect address.
                        // The data is not written again, and any other failure is only logged.
                        if (exception.getCode()==102&&exception.getDescription().contains("This device not connect")){

                            bleConnect(mac);
                        }
                    }
                });
    }


    /**
     * Buffers are created once and kept, so fragments buffered before a repeated subscribe are
     * still merged afterwards.
     */
    public void getBleNotify(BleDevice bleDevice) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (tempList == null) {
            tempList = new ArrayList<>();
        }
        BleManager.getInstance().notify(
                bleDevice,
                uuidService,
                uuidNotify,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {


                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {


                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {

                        // Passing true lets this notification be buffered and merged with earlier
                        // fragments; null means no complete frame yet.
                        List<byte[]> byteList = checkData(data, true);
                        if (byteList != null) {

                            for (byte[] bytes : byteList) {
                                // Any delivered frame clears the pending command, whichever
                                // command it answers.
                                if (comSendStatuThread != null) {
                                    comSendStatuThread.haveSendResult();
                                }
                                Logger.d(TAG + "--通知成功2222onCharacteristicChanged--" + HexUtil.formatHexString(bytes) + "---length:" + bytes.length);

                                bleWriteNotifyListener.onCharacteristicChanged(bytes);
                            }
                        }
                    }
                });
    }

    /**
     * 判断长度回复是否正确
     */

    public List<byte[]> checkData(byte[] data, boolean checkCMT) {


        // 1 校验数据
        boolean isCheckOk = CmdUtils.checkData(data);
        // Returns one or more frames, or null when nothing can be delivered yet. The recursive
        // call passes checkCMT false, so a cut frame that fails validation is rejected instead of
        // being buffered again.
        List<byte[]> bytes = new ArrayList<>();

        System.out.println("接收到消息11 " + DataUtils.bytes2HexString(data));

        // A packet that validates on its own is returned as is, and the fragments captured in
        // tempList at the last merge are dropped from the buffer.
        if (isCheckOk) {
            bytes.add(data);
            list.removeAll(tempList);
            return bytes;
        } else {
            // Once 101 fragments are buffered, the next failing packet clears them all before it
            // is added.
            if (list.size() > 100) {
                list.clear();
            }

            if (!checkCMT) return null;

            list.add(data);
            if (list.size() > 0) {
                // The buffer cannot be empty after the add, so tempList is always rebuilt as a
                // full copy before merging.
                tempList.clear();
                tempList.addAll(list);
                byte[] merged = DataUtils.mergeBytes(tempList);

                // 85 is 0x55, the required first byte. A merge that starts with any other byte
                // stays buffered and null is returned.
                if (merged.length > 0 && merged[0] == 85) {
                    while (true) {
                        // Byte 2 holds the frame length minus 4. Example: merged[2]=3 needs 7
                        // bytes, so with 4 buffered null is returned until the next notification
                        // supplies the other 3.
                        if (merged.length > 3 && merged.length >= (merged[2] & 0xFF) + 4) {
                            // Masking with 0xFF reads the length byte as 0 to 255, so a frame is 4
                            // to 259 bytes long.
                            byte[] frame = new byte[(merged[2] & 0xFF) + 4];
                            System.arraycopy(merged, 0, frame, 0, frame.length);

                            //递归
                            List<byte[]> checked = checkData(frame, false);
                            if (checked != null) {
                                bytes.addAll(checked);
                            } else {
                                return null;
                            }

                            // Bytes past this frame are treated as the start of the next one.
                            // Example: 12 merged bytes with merged[2]=3 give a 7-byte frame and a
                            // 5-byte remainder for the next pass.
                            if (merged.length > frame.length) {
                                byte[] rest = new byte[merged.length - frame.length];
                                System.arraycopy(merged, frame.length, rest, 0, rest.length);
                                merged = rest;
                                continue;
                            } else {
                                return bytes;
                            }
                        }
                        return null;
                    }
                }
            }

        }
        return null;
    }

    /**
     * 发送串口指令计时
     */
    public class comSendStatuThread extends Thread {

        /**
         * True when no command is awaiting a reply. startSend clears it, and a reply or the
         * timeout sets it again.
         */
        private boolean sendSuccess = true;
        private boolean isSend = false;
        private int command = 0;
        private long startTime = System.currentTimeMillis();


        @Override
        public void run() {
            super.run();
            // The only exit is the outer field pointing elsewhere. An interrupt just cuts one
            // sleep short and the loop continues.
            while (comSendStatuThread != null && comSendStatuThread == this) {
                if (isSend) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Shares this thread's monitor with startSend and haveSendResult, so the flag and
                // start time are read together.
                synchronized (this) {
                    if (!sendSuccess && comSendStatuThread == this) {
                        // Example: startSend at 1000 ms with no reply trips this check once the
                        // clock passes 3000 ms. The command is then logged and cleared, with no
                        // retry and no listener call.
                        if (System.currentTimeMillis() - startTime > 2000) {
                            Logger.e(TAG, "run: 超时 " + command);
                            haveSendResult();

                        }
                    }
                }
            }
        }


        /**
         * Starts the 2000 ms timer for this command. A second call replaces the pending command.
         */
        public synchronized void startSend(int command) {
            this.command = command;
            sendSuccess = false;
            isSend = true;
            startTime = System.currentTimeMillis();
        }

        /**
         * Only one command is tracked, so any delivered frame or a timeout ends the wait.
         */
        public synchronized void haveSendResult() {
            sendSuccess = true;
            isSend = false;
        }

    }


}
