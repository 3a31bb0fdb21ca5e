/*
 * Decodes BLE response frames from a bike controller and keeps the results in public fields for
 * other code to read. resolvingBleData first lets CmdUtils.checkData reject a frame, then switches
 * on the command byte ble[1]. Each case copies fixed byte offsets into either a scalar field or
 * one of four nested holders: Ble05 for versions, Ble31 for live riding state and settings, and
 * Ble62 and Ble64 for totals. Multi-byte values are built with DataUtils helpers, and some frames
 * also show a toast. Nothing is returned besides a pass/fail flag, so callers read the holder
 * objects after each call.
 */
package com.calbenor.ble.eb08_dt;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.utils.CmdUtils;
import com.calbenor.utils.DataUtils;
import com.orhanobut.logger.Logger;

/**
 * Plain mutable container plus parser; resolvingBleData writes into the instance passed as its
 * second argument, not into this, so the receiver's own fields stay unchanged unless the caller
 * passes the same object.
 */
public class D1PlusBleAnalyseBean {
    /**
     * Log tag shared by every Logger and LogUtils call in the parser.
     */
    private static final String bleTag = "MainActivity_ble";

    /**
     * Holds ble[3] of the last 0x01 frame; the byte is sign-extended, so 0x80 to 0xFF read as -128
     * to -1.
     */
    public int ble_01;//心跳命令应答
    /**
     * Starts at -1 and becomes ble[3] of a 0x03 frame; 0 means the key was rejected, and any other
     * value is treated as accepted.
     */
    public int ble_03 = -1;//鉴权响应
    /**
     * Filled from ble[4] of a 0x06 frame through DataUtils.byteTo16; empty until such a frame
     * arrives.
     */
    public String ble_06 = "";//错误代码
    public String ble_08 = "";
    /**
     * Starts at -1 and is replaced by ble[4] of a 0x23 frame, so -1 tells a caller no answer has
     * come yet unless the device itself sends 0xFF.
     */
    public int ble_23 = -1;//询问是否可以对该节点进行固件升级的应答
    /**
     * Same -1 start as ble_23, updated from ble[4] of each 0x25 frame.
     */
    public int ble_25 = -1;//传送包写入结果
    /**
     * Same -1 start, updated from ble[4] of each 0x27 frame.
     */
    public int ble_27 = -1;//数据包写入完成结果

    /**
     * Default version "V1.0.0" with code -1 stands until a short-form 0x05 frame overwrites
     * versionName and versionCode.
     */
    public Ble05 ble05 = new Ble05("", "V1.0.0", -1);//固件版本
    /**
     * Created once and updated in place, so references held elsewhere see each new frame's values.
     */
    public Ble31 ble31 = new Ble31();
    /**
     * Overwritten field by field from each 0x62 frame.
     */
    public Ble62 ble62 = new Ble62();
    /**
     * Overwritten field by field from each 0x64 frame.
     */
    public Ble64 ble64 = new Ble64();

    /**
     * Filled by two frame forms: the long form sets the model code and four dotted version
     * strings, and the short form sets versionName and versionCode; each form leaves the other
     * form's fields as they were.
     */
    public static class Ble05 {
        /**
         * Field initializers run before this body, so softVersion and the other unset strings
         * start as "" while these three take the arguments.
         */
        public Ble05(String instrumentListCode, String versionName, int versionCode) {
            this.instrumentListCode = instrumentListCode;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public String instrumentListCode = "";//仪表型号编码
        public String softVersion = "";//软件版本
        public String hardVersion = "";//硬件版本
        public String controlSoftVersion = "";//控制器软件版本
        public String controlHordVersion = "";//控制器硬件版本

        public String versionName = "";
        /**
         * Read by the short-form 0x05 branch from ble[9] and ble[10] through
         * DataUtils.twoBytesToInt.
         */
        public int versionCode; //固件版本号
    }


    /**
     * Live riding data comes from 0x35 frames with ble[3] equal to 1; the settings come either in
     * bulk from 0x35 frames with ble[3] equal to 2 or 3, or one at a time from 0x31 frames.
     */
    static public class Ble31 {
        public String bikeId; //车辆ID
        public long mileage; //总里程
        public long onceMileage; // 单次里程
        public int calorie; // 单次卡路里
        public int currentSpeed; // 当前速度
        public int frequency; // 踏频
        public int battery; // 电量百分比
        public long bikeTime; // 骑行时间
        public int consumedPower; // 当前电机功耗
        public int onceAvgSpeed; // 单次平均速度
        public int onceMaxSpeed; // 单次最高速度
        public long onceRidingTime; // 单次骑行时间
        public int headLamp; // 前灯 0关 1开
        public String batteryOrder; // 电池序列号
        public int setUpVolume; // 电池设计容量
        public int wallyVolume; // 电池标称容量
        public int surplusVolume; // 电池剩容量
        public int batteryCharge; // 电池充电次数
        public int batteryLoss; // 电池损坏次数
        public int turnOffTime; // 自动关机时间
        public int rateLimiting; // 限速值
        public int speedUnit; // 速度单位 1，英里 0，公里
        public int speedGrear; // 速度档位
        /**
         * Starts at 1 rather than 0 until a 0x31 frame with ble[3] equal to 6 or a 0x35 settings
         * frame replaces it.
         */
        public int lockCarStatus = 1; // 锁车状态
        public int autoLockCar; // 是否自动锁车
        public int powerGear; // 助力档位
        public int userWeight; // 用户体重
        public int fitnessRoute; // 健身路线
        public int electronicBrake; // 是否开启电子刹车
        public int workMode; // 工作模式
        public int autoBackLight; // 自动背光
        public int backLight; // 背光亮度
        public int cruiseMode; // 巡航开关
        public int bootMode; // 零启动开关
        public int autoLight; // 自动大灯
        /**
         * Each 0x31 frame sets this to 1 before its sub-switch runs, and only the sub-case 14 sets
         * it back to 0, so it reads 0 only right after that sub-case.
         */
        public int clearOneCycleData; // 清除单次骑行数据
        public int autoClearData; // 自动清零开关

        public Ble31() {}

        /**
         * Sets only the speed limit, leaving every other field at its Java default, including
         * lockCarStatus at 1.
         */
        public Ble31(int rateLimiting) {
            this.rateLimiting = rateLimiting;
        }

        /**
         * True only for a speedUnit of exactly 0; any other value, including an unexpected one,
         * counts as not kilometres.
         */
        public boolean isKm() {
            return speedUnit == 0;
        }

        /**
         * Any nonzero headLamp counts as on, so a two-byte value such as 256 from a 0x31 frame
         * also reads true.
         */
        public boolean getHeadLamp() {
            return headLamp != 0;
        }

        /**
         * Returns "" for both null and empty, so callers never get null.
         */
        public String getBatteryOrder() {
            return TextUtils.isEmpty(batteryOrder) ? "" : batteryOrder;
        }
    }


    /**
     * Totals from one 0x62 frame: two 4-byte values, five 2-byte values, two single bytes and 22
     * further 4-byte slots, all at fixed offsets.
     */
    static public class Ble62 {
        public long mileage;//总里程
        public long ridingTime;//骑行时间
        public int maxSpeed;//最高速度
        public int calorie;//卡路里
        public int carbonEmission;// 碳排放
        public int treadFrequencyMax;// 最高踏频
        public int treadFrequencyAvg;// 平均踏频
        public int recyclePower;// 回收电量
        /**
         * The g0 to g3, route and indoor and outdoor fields are each filled from their own 4-byte
         * slot through DataUtils.parseRidingNum, and they appear in the frame in the same order as
         * they are declared here.
         */
        public long g0M;//健身0档里程
        public long g1M;//健身1档里程
        public long g2M;//健身2档里程
        public long g3M;//健身3档里程
        public long wirelessM;//无路线里程
        public long intervalM;//间歇式线路里程
        public long ldistanceIntervalM;//长距离间歇式里程
        public long steadyM;//平稳式里程
        public long closedLoopM;//功率闭环式里程
        public long g0T;//健身0档时间
        public long g1T;//健身1档时间
        public long g2T;//健身2档时间
        public long g3T;//健身3档时间
        public long wirelessT;//无路线时间
        public long intervalT;//间歇式线路时间
        public long ldistanceIntervalT;//长距离间歇式时间
        public long steadyT;//平稳式时间
        public long closedLoopT;//功率闭环式时间
        public long outdoorT;//户外健身时间
        public long indoorT;// 室内健身时间
        public long outdoorM;//户外健身里程
        public long indoorM; // 室内健身里程


    }

    /**
     * Totals from one 0x64 frame; its first 19 bytes follow the same layout as a 0x62 frame,
     * followed by six 4-byte slots for the three assist levels.
     */
    static public class Ble64 {
        public long mileage;
        public long bikeTime;
        public int maxSpeed;
        public int calorie;
        public int carbonEmission;
        public int treadFrequencyMax;// 最高踏频
        public int treadFrequencyAvg;// 平均踏频
        public long helpPower1Mileage; //助力1档
        public long helpPower2Mileage; //助力2档
        public long helpPower3Mileage; //助力3档
        public long helpPower1Time;
        public long helpPower2Time;
        public long helpPower3Time;
    }

    /**
     * Returns false only when CmdUtils.checkData rejects the frame; otherwise it returns true,
     * even for a command byte it does not handle. Fields are updated in place with no reset, so
     * values from earlier frames stay until a later frame overwrites them. The offsets are fixed,
     * so a frame shorter than its case reads makes an array access or System.arraycopy throw.
     */
    public boolean resolvingBleData(byte[] ble, D1PlusBleAnalyseBean bleAnalyseBean) {
        Logger.d(bleTag, "收到的指令11111：" + DataUtils.bytes2HexString(ble));
        // Validation runs before any field is touched, so a rejected frame leaves the bean exactly
        // as it was.
        if (!CmdUtils.checkData(ble)) {
            return false;
        }
        // One 4-byte scratch buffer reused for every 4-byte value; each System.arraycopy fills all
        // four bytes before the next parseRidingNum call, so nothing from the previous value
        // carries over.
        final byte[] temp = new byte[4];
        LogUtils.d(bleTag, "收到的指令22222：" + DataUtils.bytes2HexString(ble));
        // The command byte ble[1] picks the layout; an unlisted value falls through the switch,
        // changes nothing and still returns true.
        switch (ble[1]) {
            case 0x01:
                bleAnalyseBean.ble_01 = ble[3];
                LogUtils.e(bleTag, "心跳命令应答：" + bleAnalyseBean.ble_01);
                break;
            case 0x03:
                //鉴权
                if ((bleAnalyseBean.ble_03 = ble[3]) == 0) {
                    ToastUtils.showShort("密钥错误 请重新输入");
                } else {
                    ToastUtils.showShort("密钥正确");
                }
                LogUtils.e(bleTag, "鉴权：" + bleAnalyseBean.ble_03);
                break;
            case 0x06:
                // The error code is taken from ble[4], not ble[3], and a generic toast is shown
                // whatever the code is.
                bleAnalyseBean.ble_06 = DataUtils.byteTo16(ble[4]);
                LogUtils.e(bleTag, DataUtils.bytes2HexString(ble));
                LogUtils.e(bleTag, "错误代码：" + bleAnalyseBean.ble_06);
                ToastUtils.showShort("错误");
                break;
            case 0x05:
                // ble[2] equal to 0x0F selects the long form with model code and four versions;
                // any other value selects the short form.
                if (ble[2] == 0x0F) {
                    // Each byte becomes a char; String.valueOf on the middle one makes both +
                    // operators string joins, whereas char + char alone would add the two code
                    // points as numbers.
                    bleAnalyseBean.ble05.instrumentListCode = (char) DataUtils.byteToInt(ble[3]) + String.valueOf((char) DataUtils.byteToInt(ble[4])) + ((char) DataUtils.byteToInt(ble[5]));
                    // Three bytes per version joined with dots, for example bytes 6 to 8 giving 1,
                    // 2 and 3 through byteToInt produce "1.2.3"; bytes 6 to 17 yield four such
                    // triples.
                    bleAnalyseBean.ble05.softVersion = DataUtils.byteToInt(ble[6]) + "." + DataUtils.byteToInt(ble[7]) + "." + DataUtils.byteToInt(ble[8]);
                    bleAnalyseBean.ble05.hardVersion = DataUtils.byteToInt(ble[9]) + "." + DataUtils.byteToInt(ble[10]) + "." + DataUtils.byteToInt(ble[11]);
                    bleAnalyseBean.ble05.controlSoftVersion = DataUtils.byteToInt(ble[12]) + "." + DataUtils.byteToInt(ble[13]) + "." + DataUtils.byteToInt(ble[14]);
                    bleAnalyseBean.ble05.controlHordVersion = DataUtils.byteToInt(ble[15]) + "." + DataUtils.byteToInt(ble[16]) + "." + DataUtils.byteToInt(ble[17]);
                } else {
                    // The short form clears the model code but keeps softVersion and the other
                    // long-form strings from any earlier frame.
                    bleAnalyseBean.ble05.instrumentListCode = "";
                    // Bytes 6 to 8 appear in both forms, but here they become versionName with a
                    // leading "V", for example "V1.2.3".
                    bleAnalyseBean.ble05.versionName = "V" + DataUtils.byteToInt(ble[6]) + "." + DataUtils.byteToInt(ble[7]) + "." + DataUtils.byteToInt(ble[8]);
                    bleAnalyseBean.ble05.versionCode = DataUtils.twoBytesToInt(ble[9], ble[10]);
                }

                // The log always prints the long-form fields, even after a short-form frame, so it
                // does not show the versionName or versionCode just read.
                LogUtils.e(bleTag, "询问固件版本命令应答：" + "仪表型号编码：" + bleAnalyseBean.ble05.instrumentListCode + ",软件版本 : " + bleAnalyseBean.ble05.softVersion +
                        ",硬件版本 : " + bleAnalyseBean.ble05.hardVersion + ",控制器软件版本 : " + bleAnalyseBean.ble05.controlSoftVersion + ",控制器硬件版本 : " + bleAnalyseBean.ble05.controlHordVersion);
                break;
            case 0x21:
                // Only logged; no field changes for a 0x21 frame.
                LogUtils.e(bleTag, "复位命令");
                break;
            case 0x23:
                // Only ble[4] is kept; ble[3] and ble[5] go to the log alone and are lost after
                // this call.
                bleAnalyseBean.ble_23 = ble[4];
                LogUtils.e(bleTag, "设备节点：" + ble[3] + "是否可以升级：" + bleAnalyseBean.ble_23 + "允许单包最大长度：" + ble[5]);
                break;
            case 0x25:
                // As with 0x23, ble[3] is only logged and ble[4] is stored.
                bleAnalyseBean.ble_25 = ble[4];
                LogUtils.e(bleTag, "设备节点：" + ble[3] + "传送包写入结果：" + bleAnalyseBean.ble_25);
                break;
            case 0x27:
                bleAnalyseBean.ble_27 = ble[4];
                LogUtils.e(bleTag, "设备节点：" + ble[3] + ",数据包写入完成结果：" + bleAnalyseBean.ble_27);
                break;
            case 0x31:
                LogUtils.e(bleTag, "收到的指令33333：" + DataUtils.bytes2HexString(ble));
                // Set before the sub-switch so any 0x31 frame, including one with an unlisted
                // ble[3], ends with 1 unless sub-case 14 runs.
                bleAnalyseBean.ble31.clearOneCycleData = 1;
                // ble[3] names the single setting being reported; an unlisted value updates
                // nothing beyond clearOneCycleData.
                switch (ble[3]) {
                    case 1:
                        // Most sub-cases read a two-byte value from ble[4] and ble[5] with
                        // DataUtils.twoBytesToInt, unlike the single bytes used by the 0x35
                        // settings frames.
                        bleAnalyseBean.ble31.headLamp = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "前灯状态：" + bleAnalyseBean.ble31.headLamp);
                        break;
                    case 2:
                        bleAnalyseBean.ble31.turnOffTime = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "自动关机时间：" + bleAnalyseBean.ble31.turnOffTime);
                        break;
                    case 3:
                        bleAnalyseBean.ble31.rateLimiting = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "限速值：" + bleAnalyseBean.ble31.rateLimiting);
                        break;
                    case 4:
                        bleAnalyseBean.ble31.speedUnit = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "速度单位：" + bleAnalyseBean.ble31.speedUnit);
                        break;
                    case 5:
                        bleAnalyseBean.ble31.speedGrear = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "速度档位：" + bleAnalyseBean.ble31.speedGrear);
                        break;
                    case 6:
                        bleAnalyseBean.ble31.lockCarStatus = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "锁车状态：" + bleAnalyseBean.ble31.lockCarStatus);
                        break;
                    case 7:
                        bleAnalyseBean.ble31.autoLockCar = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "自动锁车：" + bleAnalyseBean.ble31.autoLockCar);
                        break;
                    case 8:
                        bleAnalyseBean.ble31.powerGear = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "助力等级：" + bleAnalyseBean.ble31.powerGear);
                        break;
                    case 9:
                        bleAnalyseBean.ble31.userWeight = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "用户体重：" + bleAnalyseBean.ble31.userWeight);
                        break;
                    case 10:
                        bleAnalyseBean.ble31.fitnessRoute = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "健身路线：" + bleAnalyseBean.ble31.fitnessRoute);
                        break;
                    case 11:
                        bleAnalyseBean.ble31.electronicBrake = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "电子刹车：" + bleAnalyseBean.ble31.electronicBrake);
                        break;
                    case 12:
                        bleAnalyseBean.ble31.autoBackLight = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "自动背光：" + bleAnalyseBean.ble31.autoBackLight);
                        break;
                    case 13:
                        bleAnalyseBean.ble31.backLight = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "背光亮度：" + bleAnalyseBean.ble31.backLight);
                        break;
                    case 14:
                        // Sub-case 14 carries no value; reading it alone is what sets the flag to
                        // 0.
                        bleAnalyseBean.ble31.clearOneCycleData = 0;
                        LogUtils.e(bleTag, "清除单次骑行数据：" + bleAnalyseBean.ble31.clearOneCycleData);
                        break;
                    case 15:
                        bleAnalyseBean.ble31.cruiseMode = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "巡航开关：" + bleAnalyseBean.ble31.cruiseMode);
                        break;
                    case 16:
                        bleAnalyseBean.ble31.bootMode = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "零启动开关：" + bleAnalyseBean.ble31.bootMode);
                        break;
                    case 17:
                        bleAnalyseBean.ble31.autoLight = DataUtils.twoBytesToInt(ble[4], ble[5]);
                        LogUtils.e(bleTag, "自动大灯：" + bleAnalyseBean.ble31.autoLight);
                        break;
                    case 18:
                        // Sub-case 18 always stores 0 and ignores ble[4] and ble[5].
                        bleAnalyseBean.ble31.workMode = 0;
                        LogUtils.e(bleTag, "工作模式：" + bleAnalyseBean.ble31.workMode);
                        break;
                    case 19:
                        // Sub-case 19 reads the single signed byte ble[4], not a two-byte value.
                        bleAnalyseBean.ble31.autoClearData = ble[4];
                        LogUtils.e(bleTag, "关机自动清零开关：" + bleAnalyseBean.ble31.autoClearData);
                        break;
                }
                break;
            case 0x35:
                // ble[3]: 1 骑行数据, 2 与 3 设置状态
                if (ble[3] == 1) {
                    // Layout for ble[3] equal to 1: bytes 4 to 7 riding time, 8 battery, 9
                    // cadence, 10 and 11 speed, 12 calorie, 13 to 16 trip distance, 17 to 20 total
                    // distance, so the frame needs at least 21 bytes.
                    System.arraycopy(ble, 4, temp, 0, 4);
                    bleAnalyseBean.ble31.bikeTime = DataUtils.parseRidingNum(temp);
                    // Battery keeps the signed byte, while frequency and calorie are masked with
                    // 0xFF so they range from 0 to 255.
                    bleAnalyseBean.ble31.battery = ble[8];
                    bleAnalyseBean.ble31.frequency = (ble[9] & 0xFF);
                    bleAnalyseBean.ble31.currentSpeed = DataUtils.twoBytesToInt(ble[10], ble[11]);
                    bleAnalyseBean.ble31.calorie = (ble[12] & 0xFF);
                    System.arraycopy(ble, 13, temp, 0, 4);
                    bleAnalyseBean.ble31.onceMileage = DataUtils.parseRidingNum(temp);
                    System.arraycopy(ble, 17, temp, 0, 4);
                    bleAnalyseBean.ble31.mileage = DataUtils.parseRidingNum(temp);
                    // consumedPower, onceAvgSpeed, onceMaxSpeed and onceRidingTime are printed but
                    // not written here, so they show whatever earlier code left in them.
                    LogUtils.e(bleTag, "总里程：" + bleAnalyseBean.ble31.mileage + ",单次里程：" + bleAnalyseBean.ble31.onceMileage
                            + ",单次卡路里：" + bleAnalyseBean.ble31.calorie + "，当前速度：" + bleAnalyseBean.ble31.currentSpeed
                            + ",踏频 : " + bleAnalyseBean.ble31.frequency + "，电量百分比 : " + bleAnalyseBean.ble31.battery
                            + ",骑行时间 : " + bleAnalyseBean.ble31.bikeTime + ",当前电机功耗 : " + bleAnalyseBean.ble31.consumedPower
                            + ",单次平均速度 : " + bleAnalyseBean.ble31.onceAvgSpeed + ",单次最高速度 : " + bleAnalyseBean.ble31.onceMaxSpeed
                            + ",单次骑行时间 : " + bleAnalyseBean.ble31.onceRidingTime);
                } else if (ble[3] == 2) {
                    // Twelve settings, one signed byte each, from ble[4] to ble[15]; the frame
                    // needs at least 16 bytes.
                    bleAnalyseBean.ble31.headLamp = ble[4];
                    bleAnalyseBean.ble31.turnOffTime = ble[5];
                    bleAnalyseBean.ble31.rateLimiting = ble[6];
                    bleAnalyseBean.ble31.speedUnit = ble[7];
                    bleAnalyseBean.ble31.speedGrear = ble[8];
                    bleAnalyseBean.ble31.lockCarStatus = ble[9];
                    bleAnalyseBean.ble31.autoLockCar = ble[10];
                    bleAnalyseBean.ble31.powerGear = ble[11];
                    bleAnalyseBean.ble31.userWeight = ble[12];
                    bleAnalyseBean.ble31.fitnessRoute = ble[13];
                    bleAnalyseBean.ble31.electronicBrake = ble[14];
                    bleAnalyseBean.ble31.workMode = ble[15];
                    LogUtils.e(bleTag, "前灯 :" + bleAnalyseBean.ble31.headLamp + "自动关机时间 : " + bleAnalyseBean.ble31.turnOffTime
                            + ",限速值 : " + bleAnalyseBean.ble31.rateLimiting + ",速度单位 : " + bleAnalyseBean.ble31.speedUnit
                            + ",速度档位 : " + bleAnalyseBean.ble31.speedGrear + ",锁车 : " + bleAnalyseBean.ble31.lockCarStatus
                            + ",自动锁车 : " + bleAnalyseBean.ble31.autoLockCar + ",助力等级 : " + bleAnalyseBean.ble31.powerGear
                            + ",用户体重 : " + bleAnalyseBean.ble31.userWeight + ",健身路线 : " + bleAnalyseBean.ble31.fitnessRoute
                            + ",电子刹车 : " + bleAnalyseBean.ble31.electronicBrake + ",工作模式 : " + bleAnalyseBean.ble31.workMode);
                } else if (ble[3] == 3) {
                    // Six more settings from ble[4] to ble[9]; together with the ble[3] equal to 2
                    // frame this covers the same settings as 0x31 sub-cases 1 to 13, 15 to 17 and
                    // 19, and any other ble[3] value changes nothing.
                    bleAnalyseBean.ble31.autoBackLight = ble[4];
                    bleAnalyseBean.ble31.backLight = ble[5];
                    bleAnalyseBean.ble31.cruiseMode = ble[6];
                    bleAnalyseBean.ble31.bootMode = ble[7];
                    bleAnalyseBean.ble31.autoLight = ble[8];
                    bleAnalyseBean.ble31.autoClearData = ble[9];
                    LogUtils.e(bleTag, "自动背光: " + bleAnalyseBean.ble31.autoBackLight + ",背光亮度: " + bleAnalyseBean.ble31.backLight
                            + ",巡航模式 : " + bleAnalyseBean.ble31.cruiseMode + ",启动方式 : " + bleAnalyseBean.ble31.bootMode
                            + ",自动大灯 : " + bleAnalyseBean.ble31.autoLight + ",关机自动清零 : " + bleAnalyseBean.ble31.autoClearData);
                }
                break;
            case 0x62:
                // 0x62 layout: bytes 3 to 6 total distance, 7 to 10 riding time, then 2-byte max
                // speed, calorie and carbon at 11, 13 and 15, single-byte cadence values at 17 and
                // 18, and recovered power at 19 and 20.
                System.arraycopy(ble, 3, temp, 0, 4);
                bleAnalyseBean.ble62.mileage = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 7, temp, 0, 4);
                bleAnalyseBean.ble62.ridingTime = DataUtils.parseRidingNum(temp);
                bleAnalyseBean.ble62.maxSpeed = DataUtils.twoBytesToInt(ble[11], ble[12]);
                bleAnalyseBean.ble62.calorie = DataUtils.twoBytesToInt(ble[13], ble[14]);
                bleAnalyseBean.ble62.carbonEmission = DataUtils.twoBytesToInt(ble[15], ble[16]);
                // Cadence bytes are masked with 0xFF, so 0xC8 reads as 200 rather than -56.
                bleAnalyseBean.ble62.treadFrequencyMax = (ble[17] & 0xFF);
                bleAnalyseBean.ble62.treadFrequencyAvg = (ble[18] & 0xFF);
                bleAnalyseBean.ble62.recyclePower = DataUtils.twoBytesToInt(ble[19], ble[20]);
                // From offset 21, 22 consecutive 4-byte slots run up to offset 105, so the last
                // slot ends at byte 108 and the frame needs at least 109 bytes.
                System.arraycopy(ble, 21, temp, 0, 4);
                bleAnalyseBean.ble62.g0M = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 25, temp, 0, 4);
                bleAnalyseBean.ble62.g1M = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 29, temp, 0, 4);
                bleAnalyseBean.ble62.g2M = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 33, temp, 0, 4);
                bleAnalyseBean.ble62.g3M = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 37, temp, 0, 4);
                bleAnalyseBean.ble62.wirelessM = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 41, temp, 0, 4);
                bleAnalyseBean.ble62.intervalM = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 45, temp, 0, 4);
                bleAnalyseBean.ble62.ldistanceIntervalM = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 49, temp, 0, 4);
                bleAnalyseBean.ble62.steadyM = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 53, temp, 0, 4);
                bleAnalyseBean.ble62.closedLoopM = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 57, temp, 0, 4);
                // The nine time slots start at 57, right after the nine distance slots that began
                // at 21, matching the g0 to closedLoop order of the distance fields.
                bleAnalyseBean.ble62.g0T = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 61, temp, 0, 4);
                bleAnalyseBean.ble62.g1T = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 65, temp, 0, 4);
                bleAnalyseBean.ble62.g2T = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 69, temp, 0, 4);
                bleAnalyseBean.ble62.g3T = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 73, temp, 0, 4);
                bleAnalyseBean.ble62.wirelessT = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 77, temp, 0, 4);
                bleAnalyseBean.ble62.intervalT = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 81, temp, 0, 4);
                bleAnalyseBean.ble62.ldistanceIntervalT = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 85, temp, 0, 4);
                bleAnalyseBean.ble62.steadyT = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 89, temp, 0, 4);
                bleAnalyseBean.ble62.closedLoopT = DataUtils.parseRidingNum(temp);
                // The last four slots are outdoor time, indoor time, outdoor distance and indoor
                // distance, in that order.
                System.arraycopy(ble, 93, temp, 0, 4);
                bleAnalyseBean.ble62.outdoorT = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 97, temp, 0, 4);
                bleAnalyseBean.ble62.indoorT = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 101, temp, 0, 4);
                bleAnalyseBean.ble62.outdoorM = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 105, temp, 0, 4);
                bleAnalyseBean.ble62.indoorM = DataUtils.parseRidingNum(temp);

                LogUtils.e(bleTag, "总里程：" + bleAnalyseBean.ble62.mileage + ",骑行时长" + bleAnalyseBean.ble62.ridingTime + ",最高速度 : " + bleAnalyseBean.ble62.maxSpeed + ",卡路里 : " + bleAnalyseBean.ble62.calorie + ",碳排放 : " + bleAnalyseBean.ble62.carbonEmission +
                        ",最高踏频 : " + bleAnalyseBean.ble62.treadFrequencyMax + ",平均踏频 : " + bleAnalyseBean.ble62.treadFrequencyAvg + ",回收电量 : " + bleAnalyseBean.ble62.recyclePower + ",健身0档里程 : " + bleAnalyseBean.ble62.g0M +
                        ",健身1档里程 : " + bleAnalyseBean.ble62.g1M + ",健身2档里程 : " + bleAnalyseBean.ble62.g2M + ",健身3档里程 : " + bleAnalyseBean.ble62.g3M + ",无路线里程 : " + bleAnalyseBean.ble62.wirelessM +
                        ",间歇式线路里程 : " + bleAnalyseBean.ble62.intervalM + ",长距离间歇式里程 : " + bleAnalyseBean.ble62.ldistanceIntervalM + ",平稳式里程 : " + bleAnalyseBean.ble62.steadyM + ",功率闭环式里程 : " + bleAnalyseBean.ble62.closedLoopM +
                        ",健身0档时间 : " + bleAnalyseBean.ble62.g0T + ",健身1档时间 : " + bleAnalyseBean.ble62.g1T + ",健身2档时间 : " + bleAnalyseBean.ble62.g2T + ",健身3档时间 : " + bleAnalyseBean.ble62.g3T + ",无路线时间 : " + bleAnalyseBean.ble62.wirelessT +
                        ",间歇式线路时间 : " + bleAnalyseBean.ble62.intervalT + ",长距离间歇式时间 : " + bleAnalyseBean.ble62.ldistanceIntervalT + ",平稳式时间 : " + bleAnalyseBean.ble62.steadyT + ",功率闭环式时间 : " + bleAnalyseBean.ble62.closedLoopT +
                        ",户外健身时间 : " + bleAnalyseBean.ble62.outdoorT + ",室内健身时间 : " + bleAnalyseBean.ble62.indoorT + ",户外健身里程 : " + bleAnalyseBean.ble62.outdoorM + ",室内健身里程 : " + bleAnalyseBean.ble62.indoorM);
                break;
            case 0x64:
                // 0x64 uses the same positions as 0x62 for bytes 3 to 18, so both holders decode
                // their shared totals the same way.
                System.arraycopy(ble, 3, temp, 0, 4);
                bleAnalyseBean.ble64.mileage = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 7, temp, 0, 4);
                bleAnalyseBean.ble64.bikeTime = DataUtils.parseRidingNum(temp);
                bleAnalyseBean.ble64.maxSpeed = DataUtils.twoBytesToInt(ble[11], ble[12]);
                bleAnalyseBean.ble64.calorie = DataUtils.twoBytesToInt(ble[13], ble[14]);
                bleAnalyseBean.ble64.carbonEmission = DataUtils.twoBytesToInt(ble[15], ble[16]);
                bleAnalyseBean.ble64.treadFrequencyMax = (ble[17] & 0xFF);
                bleAnalyseBean.ble64.treadFrequencyAvg = (ble[18] & 0xFF);
                // Six 4-byte assist-level slots follow from offset 19 to 42, three distances then
                // three times, so the frame needs at least 43 bytes.
                System.arraycopy(ble, 19, temp, 0, 4);
                bleAnalyseBean.ble64.helpPower1Mileage = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 23, temp, 0, 4);
                bleAnalyseBean.ble64.helpPower2Mileage = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 27, temp, 0, 4);
                bleAnalyseBean.ble64.helpPower3Mileage = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 31, temp, 0, 4);
                bleAnalyseBean.ble64.helpPower1Time = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 35, temp, 0, 4);
                bleAnalyseBean.ble64.helpPower2Time = DataUtils.parseRidingNum(temp);
                System.arraycopy(ble, 39, temp, 0, 4);
                bleAnalyseBean.ble64.helpPower3Time = DataUtils.parseRidingNum(temp);
                LogUtils.e(bleTag, "总里程：" + bleAnalyseBean.ble64.mileage + ",骑行时长" + bleAnalyseBean.ble64.bikeTime
                        + ",最高速度 : " + bleAnalyseBean.ble64.maxSpeed + ",卡路里 : " + bleAnalyseBean.ble64.calorie
                        + ",碳排放 : " + bleAnalyseBean.ble64.carbonEmission + ",最高踏频 : " + bleAnalyseBean.ble64.treadFrequencyMax
                        + ",平均踏频 : " + bleAnalyseBean.ble64.treadFrequencyAvg + ",助力1档里程 : " + bleAnalyseBean.ble64.helpPower1Mileage
                        + ",助力2档里程 : " + bleAnalyseBean.ble64.helpPower2Mileage + ",助力3档里程 : " + bleAnalyseBean.ble64.helpPower3Mileage
                        + ",助力1档时间 : " + bleAnalyseBean.ble64.helpPower1Time + ",助力2档时间 : " + bleAnalyseBean.ble64.helpPower2Time
                        + ",助力3档时间 : " + bleAnalyseBean.ble64.helpPower3Time
                );
                break;
        }
        // Reached for every frame that passed checkData, whether or not its command byte was
        // handled.
        return true;
    }

}
