/*
 * Connects to a BLE vehicle by address, picks the service and characteristic UUIDs from the device
 * name once connected, subscribes to notifications, and decodes each notified status frame into
 * one shared InvantiNotifyBean handed to a BleCommunicateListener. The constructor starts the
 * connection at once. On success the UUIDs are set and getBleNotify is called, so bleWrite and
 * bleEditCommand only reach the right characteristics after that point. Outgoing commands go
 * through bleEditCommand, which frames and checksums the payload before bleWrite sends it. The
 * static helpers near the end convert numbers and touch no instance state.
 */
package com.calbenor.ble.invanti;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.utils.ByteUtils;
import com.calbenor.utils.CmdUtils;
import com.calbenor.utils.DataUtils;
import com.calbenor.utils.HexUtil;
import com.orhanobut.logger.Logger;

public class BleCommunicate {
    /**
     * One bean per instance, refilled in place by every parseCmd call. The listener always
     * receives the same object, and any field a frame does not set keeps its value from an earlier
     * frame.
     */
    private InvantiNotifyBean invantiNotifyBean = new InvantiNotifyBean();
    private static String TAG = "BleCommunicate";
    private Context context;
    /**
     * May be null; every callback checks it before use.
     */
    private BleCommunicateListener notifyDataListener;
    /**
     * Kept as given; nothing here compares it with the connected device's own name.
     */
    public String deviceName;
    private BleDevice bleDevice;
    /**
     * These stay null until onConnectSuccess fills them. bleWrite and getBleNotify read them, so
     * both must run after a successful connection.
     */
    private String uuidService;
    private String uuidWrite;
    private String uuidNotify;

    /**
     * The listener and context are stored before bleConnect because connecting starts immediately
     * and its callbacks read notifyDataListener.
     */
    public BleCommunicate(BleCommunicateListener notifyDataListener, Context context, String deviceName, String address) {
        this.notifyDataListener = notifyDataListener;
        this.context = context;
        this.deviceName = deviceName;
        bleConnect(address);
    }

    /**
     * Each BleGattCallback event is forwarded to the listener; only a successful connection does
     * further work.
     */
    public void bleConnect(String address) {
        BleManager.getInstance().connect(address, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                if (notifyDataListener != null) {
                    notifyDataListener.onStartConnect();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if (notifyDataListener != null) {
                    notifyDataListener.onConnectFail();
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The listener hears of success before the UUIDs below are chosen, so a write it
                // issues synchronously here still sees the previous UUIDs (null on the first
                // connection).
                if (notifyDataListener != null) {
                    notifyDataListener.onConnectSuccess(bleDevice, gatt, status);
                }
                BleCommunicate.this.bleDevice = bleDevice;
                // A name containing any of the three substrings gets the first UUID set; every
                // other name, and a null name, gets the second. The null test comes first so
                // getName is never dereferenced when absent.
                if (bleDevice.getName() != null && (bleDevice.getName().contains("ES16") || bleDevice.getName().contains("ES12") || bleDevice.getName().contains("ES15"))) {
                    uuidService = "0000fff0-0000-1000-8000-00805f9b34fb";
                    uuidNotify = "0000fff1-0000-1000-8000-00805f9b34fb";
                    uuidWrite = "0000fff2-0000-1000-8000-00805f9b34fb";
                } else {
                    uuidService = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
                    uuidNotify = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
                    uuidWrite = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
                }
                // Subscribing only after the UUIDs are set lets getBleNotify address the notify
                // characteristic chosen above.
                getBleNotify(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisconnect, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (notifyDataListener != null) {
                    notifyDataListener.onDisConnected();
                }
            }
        });
    }

    //命令编辑
    public void bleEditCommand(byte[] cmdContent, byte cmdType, byte cmd, BleDevice bleDevice) {
        //帧头
        byte[] headerOne = new byte[]{
                Commands.CMD_0x5A, Commands.CMD_0xA5
        };
        // Frames are laid out as 5A A5, then 04 01 cmdType cmd length, then cmdContent, then the
        // CRC bytes. The CRC covers only this second header plus the payload, not 5A A5. The
        // length byte is the payload size cast to byte: CMD_DATA_X01 gives 0x02, and sizes above
        // 255 keep only their low 8 bits.
        byte[] headerTwo = new byte[]{
                Commands.CMD_0x04, Commands.CMD_0x01, cmdType, cmd, (byte) cmdContent.length
        };
        // 校验
        String crcHex = CmdUtils.getCRC(ByteUtils.bytesAppend(headerTwo, cmdContent));
        //拼接所有数据相关
        byte[] wholeCmd = ByteUtils.bytesAppend(headerOne, headerTwo, HexUtil.hexStringToBytes(crcHex));
        //需要发送的命令
        byte[] writeCmd = ByteUtils.bytesAppend(headerOne, headerTwo, cmdContent, HexUtil.hexStringToBytes(crcHex));
        Logger.d(TAG + "--data--" + HexUtil.formatHexString(writeCmd) + "--内容--" + HexUtil.formatHexString(headerTwo) + "--校验码--" + CmdUtils.getCRC(ByteUtils.bytesAppend(headerTwo, cmdContent)));
        // Sends to the bleDevice argument, which shadows the field, using the UUIDs chosen at
        // connection.
        bleWrite(writeCmd, bleDevice);
    }

    //蓝牙发送命令
    public void bleWrite(byte[] writeCmd, BleDevice bleDevice) {
        // false tells BleManager not to split the payload, so the whole frame goes out in one
        // write. Results are only logged, so callers get no success or failure signal.
        BleManager.getInstance().write(
                bleDevice,
                uuidService,
                uuidWrite,
                writeCmd,
                false,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d(TAG + "--onWriteSuccess--" + HexUtil.formatHexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        Logger.d(TAG + "--onWriteFailure--" + exception.toString());
                    }
                });
    }

    //获取通道
    public void getBleNotify(BleDevice bleDevice) {
        // A subscription failure reaches the listener as getNotifyFail, while success is ignored.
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
                        if (notifyDataListener != null) {
                            notifyDataListener.getNotifyFail(exception);
                        }
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Frames of 19 bytes or fewer are dropped. A 20-byte frame covers every
                        // index parseCmd reads except data[20], which parseCmd guards itself.
                        if (data.length > 19) {
                            if (notifyDataListener != null) {
                                notifyDataListener.getNotifyData(parseCmd(data));
                            }
                        }
                    }
                });
    }

    /**
     * 解析
     */
    public InvantiNotifyBean parseCmd(byte[] data) {
        // The raw frame is stored before decoding. When the command number matches neither case,
        // only data changes and every other field stays as the previous frame left it.
        invantiNotifyBean.data = data;
        //取命令号
        String result = HexUtil.extractData(data, Commands.CMD_0x04);
        // The command number is compared as a two-character string, so HexUtil.extractData must
        // return text in the same form as these labels.
        switch (result) {
            case "20"://车辆状态标志字节 20H
                // 车辆灯光状态
                //bit0-bit4,1开，0关
                invantiNotifyBean.auraHeadlamp = Integer.parseInt(String.valueOf(data[7] >>> 0 & 0x1));//气氛灯状态
                // Each lamp flag shifts data[7] right and masks bit 0. The >>> binds tighter than
                // &, and the mask removes sign-extended bits. With data[7] = 0x13 (0001 0011),
                // aura, right and head read 1, while left and tail read 0.
                invantiNotifyBean.rightHeadlamp = Integer.parseInt(String.valueOf(data[7] >>> 1 & 0x1));//	右转向灯状态
                invantiNotifyBean.leftHeadlamp = Integer.parseInt(String.valueOf(data[7] >>> 2 & 0x1));//	左转向灯状态
                invantiNotifyBean.tailHeadlamp = Integer.parseInt(String.valueOf(data[7] >>> 3 & 0x1));//	尾灯状态
                invantiNotifyBean.headlamp = Integer.parseInt(String.valueOf(data[7] >>> 4 & 0x1));//	大灯状态
                // 车辆工作状态
                //中位字节
                DataUtils.getIntBit(data[8], 3);
                invantiNotifyBean.lockState = DataUtils.getIntBit(data[8], 5);//车辆锁定状态
                invantiNotifyBean.cruiseControlState = DataUtils.getIntBit(data[8], 6);//定速巡航状态
                invantiNotifyBean.chargedState = DataUtils.getIntBit(data[8], 7);//充电状态
                //高位字节
                invantiNotifyBean.malfunctionCode = DataUtils.byteToInt(data[9]);//故障代码
                invantiNotifyBean.surplusBattery = DataUtils.byteToInt(data[10]);//剩余电量(单位：%)
                // With data[12] = 0x64 (100 steps of 0.1 km/h), averageVelocity is 10.0.
                invantiNotifyBean.averageVelocity = DataUtils.byteToInt(data[12]) / 10.0F;//平均车速(单位：0.1km/h)
                // 车辆输入状态3
                int writeFourBit1 = DataUtils.getIntBit(data[17], 0);
                int writeFourBit2 = DataUtils.getIntBit(data[17], 1);
                int writeFourBit3 = DataUtils.getIntBit(data[17], 2);
                // Bits 0, 1 and 2 of data[17], listed bit 0 first, select the mode: 110 gives 1,
                // 000 gives 2, 100 gives 3, and 010 gives 4. Any other pattern, such as bit 2 set,
                // leaves speedMode at its previous value.
                if (writeFourBit1 == 1 && writeFourBit2 == 1 && writeFourBit3 == 0) {
                    invantiNotifyBean.speedMode = 1;
                } else if (writeFourBit1 == 0 && writeFourBit2 == 0 && writeFourBit3 == 0) {
                    invantiNotifyBean.speedMode = 2;
                } else if (writeFourBit1 == 1 && writeFourBit2 == 0 && writeFourBit3 == 0) {
                    invantiNotifyBean.speedMode = 3;
                } else if (writeFourBit1 == 0 && writeFourBit2 == 1 && writeFourBit3 == 0) {
                    invantiNotifyBean.speedMode = 4;
                }
                invantiNotifyBean.mileageUnit = DataUtils.getIntBit(data[17], 3);//千米标志

                invantiNotifyBean.fortify = DataUtils.getIntBit(data[17], 4);//车辆设防标志

                int writeSixBit1 = DataUtils.getIntBit(data[17], 5);
                int writeSixBit2 = DataUtils.getIntBit(data[17], 6);
                int writeSixBit3 = DataUtils.getIntBit(data[17], 7);

                // The bits are logged before and after mapping, so an unmatched pattern shows in
                // the log next to the unchanged abs value.
                Logger.d("电子刹车--" + writeSixBit1 + "--" + writeSixBit2 + "--" + writeSixBit3);
                // Mapping, bit 5 first: 100 gives 0, 010 gives 1, and 110 gives 2. Other patterns
                // keep the old abs.
                if (writeSixBit1 == 1 && writeSixBit2 == 0 && writeSixBit3 == 0) {
                    invantiNotifyBean.abs = 0; // 电动车
                } else if (writeSixBit1 == 0 && writeSixBit2 == 1 && writeSixBit3 == 0) {
                    invantiNotifyBean.abs = 1; //关闭
                } else if (writeSixBit1 == 1 && writeSixBit2 == 1 && writeSixBit3 == 0) {
                    invantiNotifyBean.abs = 2;//摩托车
                }
                Logger.d("电子刹车--" + writeSixBit1 + "--" + writeSixBit2 + "--" + writeSixBit3 + "--" + invantiNotifyBean.abs);

                // 车辆输入状态4
                invantiNotifyBean.isCruiseControl = DataUtils.getIntBit(data[18], 6);//定速巡航开关
                invantiNotifyBean.startMode = DataUtils.getIntBit(data[18], 7);//后刹把

                // 车速：data[15] 高位、data[11] 低位，无符号(单位：0.1km/h)，如 01 90 → 400 → 40.0
                invantiNotifyBean.currentSpeed = DataUtils.twoBytesToInt(data[15], data[11]) / 10.0F;
                // 仪表硬件版本与支援速度上限
                if (data.length > 20) {
                    invantiNotifyBean.dashboardVersions = DataUtils.byteToInt(data[20]);// 硬件版本
                    invantiNotifyBean.maxVersions = DataUtils.toVersionString(data[20]);//支援速度上限
                }

                int writeFiveBit1 = DataUtils.getIntBit(data[18], 0);
                int writeFiveBit2 = DataUtils.getIntBit(data[18], 1);
                int writeFiveBit3 = DataUtils.getIntBit(data[18], 2);
                int writeFiveBit4 = DataUtils.getIntBit(data[18], 3);
                // Bits 0 to 3 of data[18] are matched against eight patterns; the trailing
                // comments list them bit 0 first. The other eight patterns leave lightStateInt
                // unchanged.
                if (writeFiveBit1 == 0 && writeFiveBit2 == 0 && writeFiveBit3 == 0 && writeFiveBit4 == 0) {
                    invantiNotifyBean.lightStateInt = 1; // 0000
                } else if (writeFiveBit1 == 1 && writeFiveBit2 == 0 && writeFiveBit3 == 0 && writeFiveBit4 == 0) {
                    invantiNotifyBean.lightStateInt = 2; // 1000
                } else if (writeFiveBit1 == 0 && writeFiveBit2 == 1 && writeFiveBit3 == 0 && writeFiveBit4 == 0) {
                    invantiNotifyBean.lightStateInt = 3; // 0100
                } else if (writeFiveBit1 == 1 && writeFiveBit2 == 1 && writeFiveBit3 == 0 && writeFiveBit4 == 0) {
                    invantiNotifyBean.lightStateInt = 4; // 1100
                } else if (writeFiveBit1 == 0 && writeFiveBit2 == 1 && writeFiveBit3 == 0 && writeFiveBit4 == 1) {
                    invantiNotifyBean.lightStateInt = 5; // 0101
                } else if (writeFiveBit1 == 1 && writeFiveBit2 == 1 && writeFiveBit3 == 0 && writeFiveBit4 == 1) {
                    invantiNotifyBean.lightStateInt = 6; // 1101
                } else if (writeFiveBit1 == 0 && writeFiveBit2 == 0 && writeFiveBit3 == 1 && writeFiveBit4 == 1) {
                    invantiNotifyBean.lightStateInt = 7; // 0011
                } else if (writeFiveBit1 == 1 && writeFiveBit2 == 0 && writeFiveBit3 == 1 && writeFiveBit4 == 1) {
                    invantiNotifyBean.lightStateInt = 8; // 1011
                }

                // The mileage fields in this log are never set by a 20H frame, so they show values
                // from the last 21H frame.
                Logger.d(HexUtil.formatHexString(data)
                        + "\n气氛灯:" + invantiNotifyBean.auraHeadlamp  //气氛灯状态
                        + "\n右灯:" + invantiNotifyBean.rightHeadlamp    // 	右转向灯状态
                        + "\n左灯:" + invantiNotifyBean.leftHeadlamp//	左转向灯状态
                        + "\n尾灯:" + invantiNotifyBean.tailHeadlamp//	尾灯状态
                        + "\n大灯:" + invantiNotifyBean.headlamp//	大灯状态
                        + "\n车辆锁定状态:" + invantiNotifyBean.lockState //车辆锁定状态
                        + "\n定速巡航状态:" + invantiNotifyBean.cruiseControlState    // 定速巡航状态
                        + "\n充电状态:" + invantiNotifyBean.chargedState//充电状态
                        + "\n剩余电量:" + invantiNotifyBean.surplusBattery//剩余电量
                        + "\n当前速度:" + invantiNotifyBean.currentSpeed//当前速度
                        + "\n速度模式:" + invantiNotifyBean.speedMode//速度模式
                        + "\n速度单位:" + invantiNotifyBean.mileageUnit//速度单位
                        + "\n车辆设防:" + invantiNotifyBean.fortify//车辆设防
                        + "\n单次里程:" + invantiNotifyBean.onceMileage//单次里程
                        + "\n累计里程:" + invantiNotifyBean.sumMileage//累计里程
                        + "\n剩余里程:" + invantiNotifyBean.surplusMileage//剩余里程
                        + "\n刹把启动:" + invantiNotifyBean.startMode//刹把启动
                        + "\n定速巡航:" + invantiNotifyBean.isCruiseControl//定速巡航
                        + "\n氛围灯状态4:" + invantiNotifyBean.lightStateInt//氛围灯状态
                        + "\n仪表版本号:" + invantiNotifyBean.dashboardVersions);//仪表版本号
                break;
            // 21H frames reuse indices such as data[15] and data[17] with meanings different from
            // 20H frames, so each index must be read within its own case.
            case "21"://累计数据字节 21H
                //单次里程
                invantiNotifyBean.onceMileage = DataUtils.twoBytesToInt(data[14], data[13]);
                //累计里程
                invantiNotifyBean.sumMileage = DataUtils.twoBytesToInt(data[16], data[15]);
                //剩余里程
                invantiNotifyBean.surplusMileage = DataUtils.byteToInt(data[17]);
                //电池电压值
                invantiNotifyBean.currentVDC = DataUtils.twoBytesToInt(data[9], data[10]);
                //电池电流值
                invantiNotifyBean.currentElectricity = DataUtils.twoBytesToInt(data[11], data[12]);
                //计算电机功率：电压(低位+高位拼接) / 100 * 电流低位 * 0.01，电流高位非 00 时为 0
                String currentVDCLSB = HexUtil.extractData(data, 9);
                String currentVDCMSB = HexUtil.extractData(data, 10);
                String currentElectricityLSB = HexUtil.extractData(data, 11);
                String currentElectricityMSB = HexUtil.extractData(data, 12);
                // The data[9] text comes before the data[10] text, so data[9] becomes the high
                // part of the parsed number. If the strings are 09 and C4 and are parsed as hex,
                // vdc is 2500. With a current string of 0A (10) and a high current of 00,
                // motorPower = 2500 / 100 × 10 × 0.01 = 2.5.
                double vdc = HexUtil.hexStringToAlgorism(currentVDCLSB + currentVDCMSB);
                int electricity = HexUtil.hexStringToAlgorism(currentElectricityLSB);
                if (currentElectricityMSB.equals("00")) {
                    // vdc is a double, so vdc / 100 keeps its fraction instead of truncating the
                    // way int division would.
                    invantiNotifyBean.motorPower = vdc / 100 * (electricity * 0.01);
                } else {
                    invantiNotifyBean.motorPower = 0;
                }
                Logger.d(HexUtil.formatHexString(data)
                        + "\n单次里程:" + invantiNotifyBean.onceMileage //单次里程
                        + "\n累计里程:" + invantiNotifyBean.sumMileage   // 累计里程
                        + "\n剩余里程:" + invantiNotifyBean.surplusMileage//剩余里程
                        + "\n当前电压:" + invantiNotifyBean.currentVDC//当前电压
                        + "\n当前电流:" + invantiNotifyBean.currentElectricity//当前电流
                        + "\n当前电压低位:" + currentVDCLSB//当前电压低位
                        + "\n当前电压高位:" + currentVDCMSB//当前电压高位
                        + "\n当前电流低位:" + currentElectricityLSB//当前电流低位
                        + "\n当前电流高位:" + currentElectricityMSB);//当前电流高位
                break;
        }
        // The shared bean itself is returned, so a listener that keeps it will see later frames
        // overwrite it.
        return invantiNotifyBean;
    }

    /**
     * 字节数组按十进制位转为整数
     */
    public static int convertByteArrayToDecimal(byte[] binaryArray) {
        // Each byte is read unsigned and weighted as a decimal digit from the left. {1, 2, 3}
        // gives 123, and a byte over 9 simply adds more, so {1, 12} gives 22. An empty array gives
        // 0. Math.pow yields a double that += narrows back to int.
        int decimal = 0;
        for (int i = 0; i < binaryArray.length; i++) {
            decimal += (binaryArray[i] & 0xFF) * Math.pow(10, binaryArray.length - i - 1);
        }
        return decimal;
    }

    // 校验符号位
    private boolean verifySymbol(String hex) {
        // The string is parsed in base 10 and bit 0x8000 of that number is tested. "32768" returns
        // true, "32767" returns false, and non-digit text throws NumberFormatException. Both
        // branches log the same line.
        int reInt = Integer.valueOf(hex);
        int result = reInt & 0x8000;
        if (result == 0x8000) {
            Logger.d("hex---reInt==" + reInt + "---result--" + hex);
            return true;
        } else {
            Logger.d("hex---reInt==" + reInt + "---result--" + hex);
            return false;
        }
    }

    public static int convertHexToStringToInt(String hex) {
        // Parses base 16 into a signed int, so "1F4" gives 500. A value above 7FFFFFFF throws
        // NumberFormatException.
        return Integer.parseInt(hex, 16);
    }

    /**
     * The result is little-endian, with data[0] ending in the lowest byte: {01, 02, 03, 04} gives
     * 0x04030201. It needs at least four bytes and prints n after every step.
     */
    public static int bytesToInt(byte[] data) {
        int n = 0;
        for (int i = 0; i < 4; i++) {
            // The loop walks from data[3] down to data[0], shifting earlier bytes up. The & 0xFF
            // stops sign extension, so a byte 0x80 adds 128, not -128.
            n = n << 8 | (data[3 - i] & 0xFF);
            intPrint(n);
        }
        return n;
    }

    public static void intPrint(int n) {
        int count = 0;
        // Prints all 32 bits, most significant first, with a space after every four. For n = 5 the
        // line ends in 0000 0101 followed by a space.
        for (int i = 31; i >= 0; i--) {
            System.out.print((n >> i) & 1);
            count++;
            if (count == 4) {
                System.out.print(" ");
                count = 0;
            }
        }
        System.out.println();
    }

    public static int hexStr2PositiveInt(String in) {
        // Same base-16 parse as convertHexToStringToInt. "FFFFFFFF" throws rather than wrapping to
        // -1.
        return Integer.parseInt(in, 16);  //无符号
    }

    private void doNothing() {
    }
}
