/*
 * Exchanges data with a scooter controller over BLE through FastBle. The constructor picks the
 * service, notify and write UUIDs from the model string and subscribes to notifications at once.
 * Each notification that passes the checks is parsed by its command byte into one shared
 * NotifyBean, which is handed to the registered NotifyDataListener. Outgoing commands are packed
 * by scooterSendComBLe into a seven-byte frame ending in a checksum and are sent by bleWrite on
 * the same service. The mode string set once in the constructor drives the UUIDs, which frames are
 * accepted and the outgoing header byte.
 */
package com.calbenor.ble.scooter_qz;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.utils.CmdUtils;
import com.calbenor.utils.DataUtils;
import com.calbenor.utils.HexUtil;
import com.orhanobut.logger.Logger;

public class BleCommunicate {

    /**
     * Set either directly or through setNotifyDataListener; may be null, and the notify callback
     * checks for that before each delivery.
     */
    public NotifyDataListener notifyDataListener;

    /**
     * A single instance is reused for every frame, so fields that the current frame type does not
     * fill keep earlier values. Listeners receive the same object each time, so a listener that
     * holds it will see later frames overwrite it.
     */
    private NotifyBean notifyBean = new NotifyBean();
    /**
     * For any model string other than the three handled in the constructor, the UUIDs stay null.
     */
    private String mode, uuidService, uuidNotify, uuidWrite, TAG = "BleCommunicate";

    public BleCommunicate(String modeType, BleDevice mBleDevice) {
        mode = modeType;
        //分离通信接口的uuid
        switch (modeType) {
            case "Hi-G1":
                uuidService = "0000ffb0-0000-1000-8000-00805f9b34fb";
                // 通知uuid
                uuidNotify = "0000ffb2-0000-1000-8000-00805f9b34fb";
                //写入数据 uuid
                uuidWrite = "0000ffb1-0000-1000-8000-00805f9b34fb";
                break;
            case "5TH WHEEL M1":
            case "5TH WHEEL M2":
                //M1逻辑板、M2逻辑板一样
                uuidService = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
                // 通知uuid
                uuidNotify = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
                //写入数据
                uuidWrite = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
                break;

        }
        // Subscribing inside the constructor means frames can arrive before setNotifyDataListener
        // runs; those frames are not parsed at all while the listener is null.
        getBleNotify(mBleDevice);
    }

    //    ===========================通知处理==============================
    public void setNotifyDataListener(NotifyDataListener listener) {
        this.notifyDataListener = listener;
    }

    public void getBleNotify(BleDevice bleDevice) {
        // ble上报
        Logger.d(TAG + "uuidService:" + uuidService + "--uuidNotify:" + uuidNotify + "--uuidWrite:" + uuidWrite);
        BleManager.getInstance().notify(
                bleDevice,
                uuidService,
                uuidNotify,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Logger.d(TAG + "--onNotifySuccess--");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Logger.d(TAG + "--onNotifyFailure--" + exception.toString());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Logger.d(TAG + "--onCharacteristicChanged--");
                        // Empty payloads are ignored. A frame is parsed only when the mode is one
                        // of the three models, CmdUtils.checkData accepts it and a listener is
                        // set.
                        if (data.length > 0) {
                            switch (mode) {
                                case "Hi-G1":
                                case "5TH WHEEL M1":
                                case "5TH WHEEL M2":
                                    // A rejected frame returns early and leaves notifyBean
                                    // untouched.
                                    if (!CmdUtils.checkData(data)) {
                                        return;
                                    }
                                    if (notifyDataListener != null) {
                                        notifyDataListener.getNotifyData(setNotifyData(data));
                                    }
                                    break;
                            }
                        }
                    }
                });
    }

    private NotifyBean setNotifyData(byte[] data) {
        // Dispatches on byte 2. Any other command value matches no case, so the bean is left
        // unchanged but is still logged and returned. Both branches read up to data[16], which is
        // a 17-byte frame.
        switch (data[2]) {
            case CommandsScooter.M2_CMD_BLE_2D:
                //故障指示
                notifyBean.malfunction = data[3];
                //版本号：高4位 + "." + 低4位，以十六进制显示
                notifyBean.bleVersion = "V" + Integer.toHexString((data[4] & 0xF0) >> 4) + "." + Integer.toHexString(data[4] & 0xF);
                // Uses the same nibble split as bleVersion, e.g. 0x1A gives "V1.a", because
                // toHexString prints lowercase digits.
                notifyBean.softVersion = "V" + Integer.toHexString((data[5] & 0xF0) >> 4) + "." + Integer.toHexString(data[5] & 0xF);
                notifyBean.onceMileage = DataUtils.twoBytesToInt(data[6], data[7]);
                notifyBean.sumMileage = DataUtils.twoBytesToInt(data[8], data[9]);

                // The & 0xff mask reads the byte as unsigned, so 0xC8 becomes 200 rather than -56.
                notifyBean.aveElectricity = data[10] & 0xff;
                notifyBean.surplusBattery = data[11] & 0xff;
                notifyBean.surplusMileage = data[12] & 0xff;

                notifyBean.aveSpeed = DataUtils.twoBytesToInt(data[13], data[14]);

                notifyBean.chargeCount = data[15] & 0xff;
                notifyBean.dischargeCount = data[16] & 0xff;


                // Bits 0 to 7 of malfunction map, in order, to brake, mcu, motor, communication,
                // lock, shifters, system and reserved. parseInt(valueOf(x)) just returns x, which
                // is 0 or 1. The byte is signed and >> sign-extends it, but & 0x1 still isolates
                // the bit. Example: 0x05 sets brakeError and motorError to 1.
                notifyBean.brakeError = Integer.parseInt(String.valueOf((notifyBean.malfunction >> 0) & 0x1));
                notifyBean.mcuError = Integer.parseInt(String.valueOf((notifyBean.malfunction >> 1) & 0x1));
                notifyBean.motorError = Integer.parseInt(String.valueOf((notifyBean.malfunction >> 2) & 0x1));
                notifyBean.communicationError = Integer.parseInt(String.valueOf((notifyBean.malfunction >> 3) & 0x1));
                notifyBean.lockState = Integer.parseInt(String.valueOf((notifyBean.malfunction >> 4) & 0x1));
                notifyBean.shiftersError = Integer.parseInt(String.valueOf((notifyBean.malfunction >> 5) & 0x1));
                notifyBean.systemState = Integer.parseInt(String.valueOf((notifyBean.malfunction >> 6) & 0x1));
                notifyBean.reserved = Integer.parseInt(String.valueOf((notifyBean.malfunction >> 7) & 0x1));
                break;
            case CommandsScooter.M2_CMD_BLE_1D:

                // Kept as a signed byte, this value also serves as the XOR mask for the PIN bytes
                // below.
                notifyBean.manufacturersCode = data[3];
                String lightState = Integer.toBinaryString(DataUtils.byteToInt(data[4]));
                //解析出来的二进制，如果长度不够8位，用0补齐
                StringBuilder changeLightState = new StringBuilder();
                // Prepends 8 minus length zeros. lightState does not change inside the loop, so
                // the bound stays fixed.
                for (int i = 0; i < 8 - lightState.length(); i++) {
                    changeLightState.append("0");
                }
                // After padding, string index 0 is bit 7 and index 7 is bit 0. Fields are cut by
                // substring. Example: 0x17 gives "00010111", so headlamp is 1, speed bits are
                // "011" (3), unit is 1, change bits are "00" and study is 0.
                changeLightState.append(lightState);
                //大灯状态
                notifyBean.headlamp = Integer.valueOf(changeLightState.substring(7));

                //速度模式
                notifyBean.speedMode = Integer.valueOf(changeLightState.substring(4, 7), 2);

                //单位
                notifyBean.mileageUnit = Integer.valueOf(changeLightState.substring(3, 4));
                //修改模式
                notifyBean.changMode = Integer.valueOf(changeLightState.substring(1, 3));
                // The 2-bit field is read as decimal digits, then mapped: "11" becomes 3, "10"
                // becomes 2 and "01" stays 1.
                switch (notifyBean.changMode) {
                    case 11:
                        notifyBean.changMode = 3;
                        break;
                    case 10:
                        notifyBean.changMode = 2;
                        break;
                }
                //自学习状态
                notifyBean.studyState = Integer.valueOf(changeLightState.substring(0, 1));

                // The two-byte fields occupy consecutive pairs from index 5 to 14.
                notifyBean.currentSpeed = DataUtils.twoBytesToInt(data[5], data[6]);

                notifyBean.batteryVoltage = DataUtils.twoBytesToInt(data[7], data[8]);
                notifyBean.batteryElectricity = DataUtils.twoBytesToInt(data[9], data[10]);
                notifyBean.dischargePower = DataUtils.twoBytesToInt(data[11], data[12]);
                notifyBean.wattHour = DataUtils.twoBytesToInt(data[13], data[14]);

                //用户pin码 先高字节 再低字节
                notifyBean.userPin = ((notifyBean.manufacturersCode ^ (data[15] & 0xff)) & 0xff) < 10 ? "0" + ((data[15] ^ notifyBean.manufacturersCode) & 0xff) : "" + ((data[15] ^ notifyBean.manufacturersCode) & 0xff);
                notifyBean.userPin += ((notifyBean.manufacturersCode ^ (data[16] & 0xff)) & 0xff) < 10 ? "0" + ((data[16] ^ notifyBean.manufacturersCode) & 0xff) : "" + ((data[16] ^ notifyBean.manufacturersCode) & 0xff);

                break;
        }
        // Logs the raw hex and every bean field, including values left over from the other frame
        // type. The PIN appears only as "****" once it has been set.
        Logger.e(HexUtil.formatHexString(data)
                + "\n备用数据：" + ",故障指示：" + notifyBean.malfunction + ",通讯协议版本号 : " + notifyBean.bleVersion
                + ",软件版本号 : " + notifyBean.softVersion + ",单次里程 : " + notifyBean.onceMileage
                + ",累计里程 : " + notifyBean.sumMileage + ",平均电流 : " + notifyBean.aveElectricity
                + ",剩余电量 : " + notifyBean.surplusBattery + ",剩余里程 : " + notifyBean.surplusMileage
                + ",平均时速 : " + notifyBean.aveSpeed + ",充电循环 : " + notifyBean.chargeCount + ",过放次数 : " + notifyBean.dischargeCount
                + ",刹车故障：" + notifyBean.brakeError + "控制器故障:" + notifyBean.mcuError
                + "电机故障:" + notifyBean.motorError + "通讯故障:" + notifyBean.communicationError
                + "解防与设防:" + notifyBean.lockState + "转把故障:"
                + notifyBean.shiftersError + "系统开关状态:" + notifyBean.systemState
                + "预留：" + notifyBean.reserved
                + "\n实时状态数据：" + ",厂家代码：" + notifyBean.manufacturersCode + ",大灯状态 : " + notifyBean.headlamp
                + ",速度模式 : " + notifyBean.speedMode + ",单位 : " + notifyBean.mileageUnit + ",修改模式 : " + notifyBean.changMode
                + ",自学习状态 : " + notifyBean.studyState + ",当前速度 : " + notifyBean.currentSpeed + ",电池电压 : " + notifyBean.batteryVoltage
                + ",电池电流 : " + notifyBean.batteryElectricity + ",放电功率 : " + notifyBean.dischargePower + ",瓦特小时,消耗的电量 : "
                + notifyBean.wattHour + ",用户pin码 : " + (notifyBean.userPin == null ? null : "****")
        );
        // Returns the shared instance, not a copy.
        return notifyBean;
    }

    // ===========================写入指令==============================
    private byte getPlusCode() {
        // Always 0, so byte 3 of every outgoing frame is zero and adds nothing to the checksum.
        return 0;
    }

    /***************************Ble蓝牙数据格式***********************************/
    public void scooterSendComBLe(byte command, int value, BleDevice bleDevice) {
        // Frame layout is header byte, 0x07 (the frame length), command, getPlusCode byte, the two
        // value bytes, then the checksum. For any other mode the array stays empty, the loop does
        // nothing, and storing at index -1 throws ArrayIndexOutOfBoundsException.
        byte[] protocolHead = new byte[0];
        switch (mode) {
            case "Hi-G1":
                protocolHead = new byte[]{(byte) 0xD6, 0x07, command, getPlusCode(),
                        DataUtils.getHighByte(value), DataUtils.getLowByte(value), 0x00};

                break;
            case "5TH WHEEL M1":
            case "5TH WHEEL M2":
                //M1逻辑板、M2逻辑板一样
                protocolHead = new byte[]{(byte) 0xD7, 0x07, command, getPlusCode(),
                        DataUtils.getHighByte(value), DataUtils.getLowByte(value), 0x00};

                break;
        }

        //将命令格式按照结构体拆分开
        int checkSum = 0;
        // Sums indices 1 to 5. Example: Hi-G1, command 0xA1 and value bytes 0x01 and 0x02 give
        // 0x07+0xA1+0x00+0x01+0x02 = 0xAB, so the frame sent is D6 07 A1 00 01 02 AB.
        for (int i = 1; i < protocolHead.length - 1; i++) {//命令校验数据，包头不加，包尾即检验位不加
            //累加求和时,byte类型时补码形式，故要转换成十进制在累加
            checkSum += (protocolHead[i] & 0xFF);
        }

        //校验码的长度为1字节。值为校验和的低8位。
        protocolHead[protocolHead.length - 1] = (byte) (checkSum & 0xFF);

        // Sending is fire-and-forget, and the outcome appears only in the log.
        bleWrite(protocolHead, bleDevice);
    }


    public void bleWrite(byte[] sendCommand, BleDevice bleDevice) {
        // The false argument turns off FastBle's splitting of data into packets, so the seven-byte
        // frame goes out in one write. The callbacks only log, so callers get no success or
        // failure signal.
        BleManager.getInstance().write(
                bleDevice,
                uuidService,
                uuidWrite,
                sendCommand, false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d(TAG + "--onWriteSuccess--" + HexUtil.formatHexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.d(TAG + "--onWriteFailure--" + exception.toString());
                    }
                });
    }
}
