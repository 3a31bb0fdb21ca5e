/*
 * Drives a Bluetooth LE scooter controller from an Android activity. It scans for matching
 * devices, connects through BluetoothHolder, and builds read and write frames in one of two wire
 * formats, chosen by the static gIsV5 flag. Incoming notification bytes are rebuilt into frames
 * that fill three 256-entry register mirrors: controller, Bluetooth module and light. Getters
 * scale raw shorts from those mirrors into units, and setters update a mirror, send a write frame
 * and return the bytes they built. While connected, a Timer polls register blocks every 200 ms,
 * and a firmware upgrade advances as a state machine driven by acknowledgements the parsers
 * record.
 */
package com.app.mylibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements BroadcastCallback so BluetoothHolder can report connection, service discovery and
 * received bytes. Both getInstance and Init set the shared static instance that scanning and
 * callbacks go through.
 */
public class API_BLE implements BroadcastCallback {
    /**
     * Static so the instance field initializers below can read it. Each initializer reads it once,
     * when an object is constructed.
     */
    private static boolean gIsV5 = false;

    /**
     * Register indices are chosen in field initializers, so changing the flag alone would not move
     * them. Building a throwaway instance after the flag is set runs every initializer again, and
     * the results are copied into this object. Call this before any read or write so frames and
     * getters use the same layout. For example, after SetIsV5(true), SpeedKMH becomes 47 instead
     * of 38.
     */
    public void SetIsV5(boolean isV5) {
        gIsV5 = isV5;
        API_BLE r = new API_BLE();
        AmbientLighting = r.AmbientLighting; RGBLineSet = r.RGBLineSet; PowerUpLockCar = r.PowerUpLockCar; EABSPowerDeep = r.EABSPowerDeep;
        SoftwareVer = r.SoftwareVer; ErrCode = r.ErrCode; SoftVerExtra = r.SoftVerExtra; TheCarStatus = r.TheCarStatus; VBus_Percent = r.VBus_Percent;
        SpeedKMH = r.SpeedKMH; Speed10KMH = r.Speed10KMH; KMDriveODO = r.KMDriveODO; KMDriverSig = r.KMDriverSig; TotalRunTime = r.TotalRunTime;
        SigRunTime = r.SigRunTime; SigQXTime = r.SigQXTime; TempMOSNTC = r.TempMOSNTC; TempMotor0 = r.TempMotor0; CBus_Curr0 = r.CBus_Curr0;
        VBus_Val0 = r.VBus_Val0; CruiseAuto = r.CruiseAuto; CruiseLimitTHD = r.CruiseLimitTHD; LockTheCar = r.LockTheCar; LedOn = r.LedOn;
        ZeroStart = r.ZeroStart; DriverMode = r.DriverMode; DriverModeDis = r.DriverModeDis; WheelDiameter = r.WheelDiameter;
        NormalMaxSpeed = r.NormalMaxSpeed; SportMaxSpeed = r.SportMaxSpeed; EchoMaxSpeed = r.EchoMaxSpeed; WalkMaxSpeed = r.WalkMaxSpeed;
        SportHightLimit = r.SportHightLimit; NormalHightLimit = r.NormalHightLimit; EchoHightLimit = r.EchoHightLimit;
        SportLowLimit = r.SportLowLimit; NormalLowLimit = r.NormalLowLimit; EchoLowLimit = r.EchoLowLimit; EnableSetCar = r.EnableSetCar;
    }

    // Register addresses depend on the protocol version; SetIsV5 sets them again
    int AmbientLighting = gIsV5?120:244;  //全体点亮
    int RGBLineSet = gIsV5?89:237;
    int PowerUpLockCar = gIsV5?105:249;    //上电自动锁车
    int EABSPowerDeep = gIsV5?106:209;    //电子刹车深度

    int SoftwareVer = gIsV5?19:26;        //软件版本
    int ErrCode = gIsV5?20:27;            //故障码
    int SoftVerExtra = gIsV5?17:29;
    /**
     * Register 46 is read in both layouts. A value of 1 makes IsMyDevice accept the controller
     * whatever its version words hold.
     */
    private int GetAppType() { return _DataMapDK[46]; }

    int TheCarStatus = gIsV5?64:31;
    /**
     * True only when the status register holds exactly 1, not merely a nonzero value.
     */
    public boolean IsSpeedCruiseOpen() { return _DataMapDK[TheCarStatus] == 1;}

    int VBus_Percent = gIsV5?30:34;					//电量百分比
    public short GetBatteryPercent() { return _DataMapDK[VBus_Percent];}

    int SpeedKMH = gIsV5?47:38;									//速度，单位0.001
    int Speed10KMH = gIsV5?48:39;											//速度，单位0.01
    /**
     * Prefers the 0.01 km/h register while it is positive and otherwise falls back to the 0.001
     * unit register. Example: Speed10KMH 1234 gives 12.34; if it is 0 and SpeedKMH is 5000, the
     * result is 5.0.
     */
    public float GetSpeed() { return _DataMapDK[Speed10KMH] > 0 ? (float)_DataMapDK[Speed10KMH] / 100 : (float)_DataMapDK[SpeedKMH] / 1000; }

    int KMDriveODO = gIsV5?57:41;				    //总里程
    /**
     * The odometer spans two consecutive registers, low word first, which GetMapData joins into 32
     * bits before dividing by 1000.
     */
    public float GetTotalRidingMileage() { return (float)GetMapData(KMDriveODO,KMDriveODO+1) / 1000;}
    int KMDriverSig = gIsV5?61:47;
    public float GetCurrentRidingMileage() { return(float) _DataMapDK[KMDriverSig] / 100;}  //当前骑行里程

    int TotalRunTime = gIsV5?53:50;
    /**
     * Also a 32-bit value built from two adjacent registers, returned unscaled.
     */
    public int GetTotalRunTime() { return GetMapData(TotalRunTime,TotalRunTime+1);}

    int SigRunTime = gIsV5?59:58;
    public short GetCurrentRunTime() { return _DataMapDK[SigRunTime];}

    int SigQXTime = gIsV5?60:59;							//单次的骑行时间
    public short GetCurrentRidingTime() { return _DataMapDK[SigQXTime];}

    int TempMOSNTC = !gIsV5?187:41;
    /**
     * Raw tenths of a degree, so a stored 253 reads as 25.3.
     */
    public float GetScooterTemperature() { return (float)_DataMapDK[TempMOSNTC] / 10;}

    int TempMotor0 = gIsV5?42:63;
    public float GetMotorTemperature()
    {
        return (float)_DataMapDK[TempMotor0] / 10;
    }

    int CBus_Curr0 = gIsV5?36:72;
    public float GetCurrent() { return (float)_DataMapDK[CBus_Curr0] / 100;}

    int VBus_Val0 = !gIsV5?71:34;
    public float GetVoltage() { return (float)_DataMapDK[VBus_Val0] / 100;}

    /**
     * Voltage and current are both in hundredths, so their product is divided by 10000. Example:
     * 4200 × 500 / 10000 = 210. The multiplication of the two shorts happens in int before the
     * float division.
     */
    public float GetPower() { return _DataMapDK[VBus_Val0] * _DataMapDK[CBus_Curr0] / 10000.0F;}

    int CruiseAuto = gIsV5?99:124;   //自动开启定速
    public boolean IsCruiseControlOpen() { return _DataMapDK[CruiseAuto] == 1;}
    /**
     * Writes the inverse of the mirrored state into the mirror before sending, so the getter shows
     * the request at once. The next poll of that block replaces it with the controller's actual
     * value.
     */
    public ArrayList<Byte> SwichCruiseControlState() { _DataMapDK[CruiseAuto] = (short) (IsCruiseControlOpen() ? 0 : 1); return SendWriteCmdToDK((byte) CruiseAuto, _DataMapDK[CruiseAuto]); }

    int CruiseLimitTHD = gIsV5?100:243;   // 定速限制
    /**
     * The register holds thousandths of km/h. The product is narrowed to short, so only speeds up
     * to 32 (32000) round-trip; larger values wrap to negative.
     */
    public ArrayList<Byte> SetCruiseControlSpeed(int speed) { return SendWriteCmdToDK((byte) CruiseLimitTHD, (_DataMapDK[CruiseLimitTHD] = (short) (speed * 1000))); }
    public int GetCruiseControlSpeed() { return _DataMapDK[CruiseLimitTHD] / 1000; }

    int LockTheCar = gIsV5?102:127;  //锁车
    public boolean IsLockScooter() { return _DataMapDK[LockTheCar] == 1; }
    public ArrayList<Byte> SwichLockState() { _DataMapDK[LockTheCar] = (short) (IsLockScooter() ? 0 : 1); return SendWriteCmdToDK((byte) LockTheCar, _DataMapDK[LockTheCar]); }

    int LedOn = gIsV5?101:242;  //车灯开关
    /**
     * Only bit 0 is tested. SwichLightState writes a plain 0 or 1, which clears any other bits in
     * the register.
     */
    public boolean IsLightOpen() { return (_DataMapDK[LedOn] & 1) == 1; }

    public ArrayList<Byte> SwichLightState() { _DataMapDK[LedOn] = (short) (IsLightOpen() ? 0 : 1); return SendWriteCmdToDK((byte) LedOn, _DataMapDK[LedOn]); }

    int ZeroStart = gIsV5?103:125;  //零启动
    public boolean IsZeroStartOpen() { return (_DataMapDK[ZeroStart] & 1) == 1;}
    /**
     * Unlike the light toggle, this flips only bit 0 and keeps the other bits. Example: 0x0006
     * becomes 0x0007, and 0x0007 becomes 0x0006.
     */
    public ArrayList<Byte> SwichZeroStartState() { return SendWriteCmdToDK((byte) ZeroStart, (_DataMapDK[ZeroStart] = (short) ((_DataMapDK[ZeroStart] & 1) == 0 ? _DataMapDK[ZeroStart] | 1 : _DataMapDK[ZeroStart] & (~1)))); }

    int DriverMode = gIsV5?93:126;				// 当前驾驶模式
    public int GetDriverMode() { return _DataMapDK[DriverMode]; }
    /**
     * Cycles through modes 0 to GetGearNum()-1 and then wraps. With 3 gears, mode 2 goes back to
     * 0.
     */
    public ArrayList<Byte> SwichDriverMode() { int curMode = GetDriverMode() + 1; if (curMode >= GetGearNum()) curMode = 0; return SendWriteCmdToDK((byte) DriverMode, (_DataMapDK[DriverMode] = (short) curMode));}
    /**
     * Sends the level without touching the mirror, so GetDriverMode keeps the old value until the
     * next poll.
     */
    public ArrayList<Byte> SetDriverMode(int level) {return SendWriteCmdToDK((byte) DriverMode, (short) level);};

    int DriverModeDis = gIsV5?74:130;				//  可调档位数量
    /**
     * The register stores the gear count minus two: raw 0 means 2 gears, raw 2 means 4.
     */
    public int GetGearNum() { return _DataMapDK[DriverModeDis] + 2; }

    int WheelDiameter = gIsV5?46:238;
    /**
     * Divisor that turns the raw wheel-diameter register into the scale applied to the speed-limit
     * registers.
     */
    private final double WHEEL_FACTOR = 5794.65289;
    private double GetWheelFactor() {
        double _wheelFactor;
        short wd = _DataMapDK[WheelDiameter];
        // A raw 0 or 0xFFFF (-1 as a short) means no diameter was reported.
        if (wd == 0 || wd == (short) 65535) {
            // No wheel diameter reported, derive the factor from the model code
            wd = (short) (_DataMapDK[SoftVerExtra] & 0xff);
            if (wd == 14) {
               _wheelFactor = 0.032193;
            }
            else if(wd == 32 || wd == 4)
            {
                _wheelFactor = 0.0348597;
            }
            else if (wd == 33||wd == 49)
            {
                _wheelFactor = 0.0379665;
            } else {
                _wheelFactor = 0.0396914;
            }
        }
        else {
        	// Example: a raw 200 gives 200 / 5794.65289 ≈ 0.0345.
        	_wheelFactor = (float) wd / WHEEL_FACTOR;
        }
        return _wheelFactor;
    }
    int NormalMaxSpeed = gIsV5?94:239;
    int SportMaxSpeed = gIsV5?95:240;
    int EchoMaxSpeed = gIsV5?96:241;
    int WalkMaxSpeed = gIsV5?97:247;
    /**
     * With more than two gears, modes 0, 1 and 2 read the sport, normal and eco registers, and any
     * other mode reads walk. With two gears, mode 0 reads sport and every other mode reads eco.
     * The raw register is multiplied by the wheel factor and rounded.
     */
    public int GetLimitSpeed()
    {
        int limitSpeed;
        int curMode = GetDriverMode();
        int gearNum = GetGearNum();
        if (gearNum > 2)//3挡或4挡
        {
            if (curMode == 0)
            {
                limitSpeed = SportMaxSpeed;
            }
            else
            {
                if (curMode == 1)
                {
                    limitSpeed = NormalMaxSpeed;
                }
                else
                {
                    if (curMode == 2)
                    {
                        limitSpeed = EchoMaxSpeed;
                    }
                    else
                    {
                        limitSpeed = WalkMaxSpeed;
                    }
                }
            }
        }
        else
        {
            limitSpeed = curMode == 0 ? SportMaxSpeed : EchoMaxSpeed;
        }
        // Adding 0.5 before truncating rounds non-negative values to the nearest integer. Example:
        // 800 × 0.0348597 = 27.89, giving 28.
        return (int)(_DataMapDK[limitSpeed] * GetWheelFactor() + 0.5);
    }
    int SportHightLimit = gIsV5?79:196;
    int NormalHightLimit = gIsV5?77:194;
    int EchoHightLimit = gIsV5?81:198;

    /**
     * Same mode selection as GetLimitSpeed, but over the upper-bound registers. With more than two
     * gears, a mode above 2 leaves hightLimit at 0, so the result is 0.
     */
    public int GetCurModeLimitSpeedMaxVal() {
        short hightLimit = 0;
        int curMode = _DataMapDK[DriverMode];
        int gearNum = GetGearNum();
        if (gearNum > 2) {
            if (curMode == 0) {
                hightLimit = _DataMapDK[SportHightLimit];
            } else if (curMode == 1) {
                hightLimit = _DataMapDK[NormalHightLimit];
            } else if (curMode == 2) {
                hightLimit = _DataMapDK[EchoHightLimit];
            }
        } else {
            if (curMode == 0) {
                hightLimit = _DataMapDK[SportHightLimit];
            } else {
                hightLimit = _DataMapDK[EchoHightLimit];
            }
        }
        return (int) (hightLimit * GetWheelFactor() + 0.5);
    }

    int SportLowLimit = gIsV5?80:197;
    int NormalLowLimit = gIsV5?78:195;
    int EchoLowLimit = gIsV5?82:199;
    /**
     * Lower-bound counterpart of GetCurModeLimitSpeedMaxVal, with the same mode mapping and the
     * same 0 result for a mode above 2.
     */
    public int GetCurModeLimitSpeedMinVal(){
        short lowLimit = 0;
        int curMode = _DataMapDK[DriverMode];
        int gearNum = GetGearNum();
        if (gearNum > 2) {
            if (curMode == 0) {
                lowLimit = _DataMapDK[SportLowLimit];
            } else if (curMode == 1) {
                lowLimit = _DataMapDK[NormalLowLimit];
            } else if (curMode == 2) {
                lowLimit = _DataMapDK[EchoLowLimit];
            }
        } else {
            if (curMode == 0) {
                lowLimit = _DataMapDK[SportLowLimit];
            } else {
                lowLimit = _DataMapDK[EchoLowLimit];
            }
        }
        return (int) (lowLimit * GetWheelFactor() + 0.5);
    }

    /**
     * Inverse of GetLimitSpeed: km/h is divided by the wheel factor and truncated to a raw short.
     * Any mode other than 0 or 1 targets the eco register here. Example: 25 / 0.0348597 = 717.2 is
     * stored as 717, which reads back as 25.
     */
    public ArrayList<Byte> SetCurModeLimitSpeed(int valKmh) {
        int limitSpeed;
        int curMode = GetDriverMode();
        int gearNum = GetGearNum();
        if (gearNum > 2)//3挡或4挡
        {
            if (curMode == 0) {
                limitSpeed = SportMaxSpeed;
            } else {
                if (curMode == 1) {
                    limitSpeed = NormalMaxSpeed;
                } else {
                    limitSpeed = EchoMaxSpeed;
                }
            }
        } else {
            limitSpeed = curMode == 0 ? SportMaxSpeed : EchoMaxSpeed;
        }
        short val = (short) (valKmh / GetWheelFactor());
        return SendWriteCmdToDK((byte) limitSpeed, _DataMapDK[limitSpeed] = val);
    }

    private static String APK_URL_01 = "";
    private static byte[] reciveMsg2 = new byte[1024];
    // 接受的消息
    private static ArrayList<Byte> MSG = new ArrayList<>();
    // 接收的消息长度
    private static int msgLenght = 0;
    // 是否正在接受
    private static boolean isRecieving = false;
    // 是否正在读取
    private static boolean isReading = false;
    private static boolean isDestroy = false;
    private static BluetoothHolder bluetoothHolder;
    /** 扫描到的设备 */
    private static ArrayList<BluetoothDevice> devices;
    /**
     * Kept parallel to devices: onLeScan appends to both together, so index i names the same
     * device in each, and ConnectBLE(int) relies on that.
     */
    private static ArrayList<String> _DevicName = new ArrayList<>();
    private static boolean isSupportBLE = false;

    private static API_BLE instance = null;
    private static Activity _activity = null;
    private static final String TAG = "API_BLE";
    private static final boolean D = false;

    // XOR table for V5 frames; replace with the device crypt table
    private static final int PackCryptTab[] = new int[256];

    /**
     * Accepts the controller when the app-type register is 1 or the 32-bit extra version matches
     * one of the listed values. After ResetData both read 0, so this is false until a poll fills
     * them. SendFramePack, SendReadAllData and UpgradeCMD consult it.
     */
    boolean IsMyDevice()
    {
        int ver = GetSoftVerExtra();
        if (GetAppType() == 1)
        {
            return true;
        }
        else if (ver == 86509796)
        {
            return true;
        }
        else if (ver == 86509192)
        {
            return true;
        }
        else if (ver == 86508908)
        {
            return true;
        }
        else if (ver == 86508497)
        {
            return true;
        }
        else if (ver == 86509078)
        {
            return true;
        }
        else if (ver == 86509689)
        {
            return true;
        }
        else if (ver == 86508506)
        {
            return true;
        }
        else if (ver == 86508756)
        {
            return true;
        }
        else if (ver == 86509545)
        {
            return true;
        }

        return false;
    }


    /**
     * Creates the object lazily and clears its data. Init later replaces instance with whichever
     * object it is called on.
     */
    public static API_BLE getInstance() {
        if (instance == null) {
            synchronized (API_BLE.class) {
                if (instance == null) {
                    instance = new API_BLE();
                    instance.ResetData();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before scanning, because it stores the activity used by dialogs, permissions and
     * BluetoothHolder. A language code ending in "zh" switches dialog texts to Chinese. The
     * register maps are cleared only after the Bluetooth service is bound, and polling starts
     * last.
     */
    public void Init(Activity act) {
        _activity = act;
        instance = this;
        String lang = act.getResources().getConfiguration().locale.getLanguage();
        if (lang.endsWith("zh")) {
            _isChinese = 1;
        } else {
            _isChinese = 0;
        }

        // BLE
        _DevicName.clear();
        devices = new ArrayList<BluetoothDevice>();
        isSupportBLE = BluetoothHolder.init(_activity);
        for (int i = 0; i < reciveMsg2.length; i++)
            reciveMsg2[i] = 0;
        MSG.clear();
        bluetoothResume();
        InitDataMap();
        onStartUpdate();
    }

    public void DestroyBLE(){
        bluetoothDestroy(true);
    }

    /**
     * Registers the static instance rather than this object, so callbacks reach the shared object.
     * Clearing isDestroy marks the connection layer as active again.
     */
    private void bluetoothResume() {

        bluetoothHolder = BluetoothHolder.getInstance();
        isSupportBLE = BluetoothHolder.init(_activity);
        // 检测蓝牙打开状态
        bluetoothHolder.openBluetooth();
        // 绑定服务
        bluetoothHolder.bindService();
        // 注册广播接受者
        bluetoothHolder.registerReceiver(instance);
        isDestroy = false;
        Log.d(TAG, "buletoothResume");
    }

    /**
     * Disconnects first, so the link is closed before the service is unbound and the receiver
     * removed.
     */
    private void bluetoothDestroy(boolean isDisconnect) {

        Disconnect();
        bluetoothHolder.unbindService(isDisconnect);
        bluetoothHolder.unregisterReceiver(isDisconnect);
        isDestroy = true;
    }

    /**
     * Filters by name prefix. A device with no name makes startsWith throw, which is caught and
     * logged, so the result is false.
     */
    boolean IsMyDevice(String name)
    {

        try {
            if(name.startsWith("M0"))return true;
            if(name.startsWith("5TH"))return true;
        } catch (Exception e) {
            Log.e("IsMyDevice", e.toString());
        }
        return false;
    }

    @Override
    public void disconnected(Intent intent) {
        Log.e(TAG, "disconnected");
    }

    @Override
    public void connected(Intent intent) {
        Log.e(TAG, "connected------");
    }

    @Override
    public void discovered(Intent intent) {
        Log.d(TAG, "discovered");
        // Notifications are enabled only after services are discovered, and until then no data
        // callbacks arrive.
        BluetoothHolder.getInstance().enableTXNotification();
    }

    @Override
    public synchronized void data(Intent intent, byte[] rxValue) {
        pushRecvDataToSlideWindow(rxValue, rxValue.length);
        combiningFrame();
    }

    Calendar mCalendar;
    private Sensor mSensor;
    private SensorManager mSensorManager;
    private int mX,  mY,  mZ;
    private Timer timer;
    private final int APP_KIND = 1;
    public static Object GetInstance(){
        return instance;
    }
    /** 是否支持低功耗蓝牙 */
    public boolean initBluetooth() {
        if(!isSupportBLE)
            isSupportBLE = BluetoothHolder.init(_activity);
        Log.e(TAG,"isSupportBLE:"+isSupportBLE);
        return isSupportBLE;
    }

    // 去扫描低功耗蓝牙
    public void BeginScanBLE() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestPermission = new ArrayList<>();
            for (String p : permission) {
                if (ContextCompat.checkSelfPermission(_activity, p) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission.add(p);
                }
            }
            if (!requestPermission.isEmpty()) {
                ActivityCompat.requestPermissions(_activity, requestPermission.toArray(new String[requestPermission.size()]), PERMISSON_LOCATION);
                return;
            }
        }
        // On Android 6.0 and above, the location service must be enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnable(_activity)) {
            // Posted through myHandler, so the dialog is built on the handler's thread rather than
            // the caller's.
            instance.SendMsg(CMD_ShowDialogGPS);
            return;
        }
        // Authorized, scan the device
        _checkTime = 0;
        devices.clear();
        _DevicName.clear();

        Disconnect();
        bluetoothDestroy(true);
        bluetoothResume();

        // Stops any running scan with the same callback before starting, so only one scan is
        // active.
        BluetoothHolder.getInstance().scanDevice(false, leScanCallback);
        BluetoothHolder.getInstance().scanDevice(true, leScanCallback);
    }
    public void FinshScanBLE() {
        BluetoothHolder.getInstance().scanDevice(false, leScanCallback);
    }
    //返回蓝牙名称列表
    public static ArrayList<String> GetScanBleNameList() {
        return _DevicName;
    }

    //返回蓝牙信息列表
    public static ArrayList<BluetoothDevice> GetScanBleDeviceList() {
        return devices;
    }

    /*  ------------------------------------------------------------连接传输----------------------------------------------------------------------*/
    // 连接低功耗蓝牙
    public static void AutoConnectLastBLE(String devicename) {
        // Stores the name and starts a scan. The scan callback connects as soon as a device with
        // exactly this name appears. The flag stays set after connecting.
        _defaultDeviceName = devicename;
        _isAutoConnect = true;
        instance.BeginScanBLE();
    }

    private void SetAppType(String devicename)
    {
        // The device name is ignored; the small-type flag is always set to 1.
        BluetoothHolder.SetIsSmallType(1);
    }
    // 连接低功耗蓝牙
    public void ConnectBLE(int mDeviceNameSelected) {
        // The index refers to the devices list, which GetScanBleDeviceList exposes to the UI.
        ConnectBLE(devices.get(mDeviceNameSelected));
    }


    // 连接低功耗蓝牙
    public void ConnectBLE(BluetoothDevice device) {
        // Scanning is stopped before connecting.
        FinshScanBLE();
        SetAppType(device.getName());
        BluetoothHolder.getInstance().connect(device.getAddress());
    }

    public void Disconnect() {
        if (IsConnected()) {
            BluetoothHolder.getInstance().disconnect();
        }
        // The reassembly list is cleared even when no link was open.
        MSG.clear();
    }

    public boolean IsConnected() {
        return BluetoothHolder.getInstance().isConnected();
    }

    /**
     * Copies only the first len bytes, because SendFramePack builds into a larger fixed buffer.
     * Nothing is sent while disconnected.
     */
    public void SendMessage(byte[] msg, int len) {
        if (IsConnected()) {
            byte[] realmsg = new byte[len];
            for (int c = 0; c < len; c++)
                realmsg[c] = msg[c];
            BluetoothHolder.getInstance().writeCharacteristic(realmsg);
        }
    }
    private int _isChinese = 0;
    /**
     * Rolling key, incremented for each V5 frame and sent in byte 2, where it also marks the
     * frame's starting offset into PackCryptTab.
     */
    private Byte gRandCryptKey = 0;
    /**
     * Receive buffer for partial frames. swIndexEnd counts its valid bytes and never goes past
     * 1023.
     */
    private byte[] SlideWindow = new byte[1024];
    /**
     * Each mirror holds 256 16-bit registers indexed by register number, filled by the parsers and
     * read by getters.
     */
    private short[] _DataMapDK = new short[256];
    private short[] _DataMapBLE = new short[256];
    private short[] _DataMapLight = new short[256];
    private int swIndexEnd = 0;//已接受的字节数
    /**
     * XORed into the checksum of every outgoing frame and of every legacy incoming frame.
     * SendReadPasswordCMD sets it and ResetData clears it to 0.
     */
    private short _psw = 0;//蓝牙密码
    private ArrayList<Byte> _updataFile = new ArrayList<>();
    /**
     * Target device for upgrade frames, chosen by SetUpgradeFile.
     */
    private byte _devID = 20;
    //-------------------------------------- 蓝牙扫描 --------------------------------
    private static boolean _isAutoConnect = false;
    private static String _defaultDeviceName = "--";

    /**
     * Ignores devices whose names fail the prefix filter and devices already listed, so each
     * device appears once.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            if (!IsMyDevice(name) || devices.contains(device)) {
                return;
            }
            devices.add(device);
            _DevicName.add(name);
            if (_isAutoConnect && name.equals(_defaultDeviceName)) {
                ConnectBLE(device);
            }
        }
    };
    private int _checkTime = 0;
    private final int PERMISSON_LOCATION = 800;
    private String[] permission = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The host activity must forward its result here. The first three results retry BeginScanBLE,
     * which requests again whatever is still missing. From the fourth on, a dialog appears only if
     * some permission was denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        _activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSON_LOCATION: {
                _checkTime++;
                if (_checkTime > 3) {
                    if (!verifyPermissions(grantResults)) {
                        showMissingPermissionDialog();
                    }
                } else {
                    BeginScanBLE();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 验证所有权限是否都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty grant array counts as all granted.
        try {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // The dialog cannot be dismissed by tapping outside. Cancel finishes the activity, and
        // Settings opens this app's details page.
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_activity);
            builder.setTitle(_isChinese == 1 ? "提示" : "Tip");
            builder.setMessage(_isChinese == 1 ? "该应用需打开定位权限才能扫描到蓝牙设备。请点击\\\"设置\\\"-\\\"权限管理\\\"-打开定位权限" : "The application needs to get the location permission to scan to the Bluetooth device. Please click \\\"Settings\\\"-\\\"Permissions\\\"-Get location info");
            builder.setNegativeButton(_isChinese == 1 ? "取消" : "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dia, int arg1) {
                    try {
                        _activity.finish();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setPositiveButton(_isChinese == 1 ? "设置" : "Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dia, int arg1) {
                    try {
                        // 去设置
                        startAppSettings();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setCancelable(false);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动应用的设置
     *
     */
    private void startAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI selects this application's own settings screen.
            intent.setData(Uri.parse("package:" + _activity.getPackageName()));
            if (_activity != null) {
                _activity.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    private final int CMD_ShowDialogGPS = 10003;
    /**
     * 显示未开启GPS提示对话框
     */
    private void showMissingGPSPermissionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
        alertDialog.setTitle(_isChinese == 1 ? "提示" : "Tip");
        alertDialog.setMessage(_isChinese == 1 ? "搜索蓝牙设备需要开启位置服务(GPS)" : "Searching for Bluetooth devices requires location service (GPS) to be turned on ");
        alertDialog.setNegativeButton(_isChinese == 1 ? "取消" : "Cancel",
                null);
        alertDialog.setPositiveButton(_isChinese == 1 ? "去开启" : "Go to Settings",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLocationService();
                    }


                });
        alertDialog.setCancelable(false);
        alertDialog.create();
        alertDialog.show();
    }

    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2000;

    /**
     * 跳转GPS设置
     */
    private void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result comes back through onActivityResult under REQUEST_CODE_LOCATION_SETTINGS.
        _activity.startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }


    /**
     * The host activity must forward this call. The scan restarts only if location was turned on
     * while in settings.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            if (isLocationEnable(_activity)) {
                BeginScanBLE();
            }
        }
    }

    /**
     * 位置服务检测
     */
    public static final boolean isLocationEnable(Context context) {
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * 发送消息给Handle，处理消息
     *
     * @param message
     */
    private void SendMsg(int message) {
        // A fresh Message carrying only a what code.
        Message m = new Message();
        m.what = message;
        myHandler.sendMessage(m);
    }

    /**
     * A Handler built without a Looper argument uses the Looper of the thread that constructs this
     * object, so dialogs run on that thread.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == CMD_ShowDialogGPS) {
                showMissingGPSPermissionDialog();
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Builds a frame, transmits it when allowed, and returns its bytes. Returns null with nothing
     * sent while IsMyDevice is false, unless com is the read code for the current format (1 for
     * V5, 97 for legacy). Until the controller is identified, only reads go out. The V5 layout is
     * 55 AF key, then len, devId, com, reg, data and a two-byte checksum, each after the key XORed
     * with successive table entries.
     */
    public ArrayList<Byte> SendFramePack(byte devId, byte len, byte com, byte reg, byte data[])
    {
        if(!IsMyDevice()&&com != (gIsV5 ? 1 : 97))return null;

        byte pack[] = new byte[300];
        // Write index into pack; 6 is the legacy header size, and the V5 branch moves it to 7.
        int APCryptPos = 6;
        int APCryptPosBegin = 0;
        short chk_sum = 0;
        short SendChkSum = 0;

        if (gIsV5)
        {
            gRandCryptKey ++;
            if(gRandCryptKey > 255)gRandCryptKey = 0;
            // Table offset for this frame. It advances once per byte, so each encrypted byte uses
            // the next table entry.
            APCryptPosBegin = gRandCryptKey & 0xff;

            pack[0] = (byte) 0x55;
            pack[1] = (byte) 0xaf;
            pack[2] = gRandCryptKey;
            pack[3] = (byte)(PackCryptTab[APCryptPosBegin++ & 0xff] ^ len);
            pack[4] = (byte)(PackCryptTab[APCryptPosBegin++ & 0xff] ^ devId);
            pack[5] = (byte)(PackCryptTab[APCryptPosBegin++ & 0xff] ^ com);
            pack[6] = (byte)(PackCryptTab[APCryptPosBegin++ & 0xff] ^ reg);
            APCryptPos = 7;

            // The V5 checksum adds signed byte values of the key, header fields and data, while
            // the legacy path masks each byte with 0xff. It is inverted and XORed with _psw.
            chk_sum = (short)(pack[2] + len + devId + com + reg);
            for (int t1 = 0; t1 < (len & 0xff); t1++)
            {
                pack[APCryptPos++] = (byte)(PackCryptTab[APCryptPosBegin++ & 0xff] ^ data[t1]);
                chk_sum += data[t1];
            }
            SendChkSum = (short)((short)(chk_sum ^ 0xffff) ^ _psw);
            pack[APCryptPos++] = (byte) (PackCryptTab[APCryptPosBegin++ & 0xff] ^ (byte)(SendChkSum & 0xFF));
            // The high checksum byte uses the entry after the low byte's, without advancing
            // further.
            pack[APCryptPos++] = (byte) ((byte)(SendChkSum>>8 & 0xFF) ^ PackCryptTab[APCryptPosBegin & 0xff]);
        }
        else
        {
            // Legacy layout: 55 AA, then len+2, devId, com, reg, data and the checksum low byte
            // then high byte. Example: a read of 0x0E from 0x10 gives 55 AA 03 20 61 10 0E, sum
            // 0xA2, checksum 0xFF5D with _psw 0, so the last two bytes are 5D FF.
            pack[0] = (byte) 0x55;
            pack[1] = (byte) 0xaa;
            pack[2] = (byte) (len + 2);
            pack[3] = devId;
            pack[4] = com;
            pack[5] = reg;

            for (int t1 = 0; t1 < (len & 0xff); t1++)
            {
                pack[APCryptPos++] = data[t1];
            }
            // Sums bytes from the length field through the data, excluding the 55 AA header.
            for (int i = 2; i < APCryptPos; i++)
            {
                chk_sum += pack[i] & 0xff;
            }
            SendChkSum = (short)((short)(chk_sum ^ 0xffff) ^ _psw);
            pack[APCryptPos++] = (byte) SendChkSum;
            pack[APCryptPos++] = (byte) (SendChkSum >> 8);
        }

        ArrayList<Byte> sendDat = new ArrayList<Byte>();
        for (int t1 = 0; t1 < APCryptPos; t1++) {
            // Only legacy frames are XORed with JY_HB, header included. The example above goes out
            // as 61 9E 37 14 55 24 3A 69 CB.
            if(!gIsV5)
                pack[t1] ^= JY_HB;
            sendDat.add(pack[t1]);
        }

        // Transmits through SendMessage only while _notHaveBLE is false. The returned list lets a
        // caller send the frame another way.
        if(!_notHaveBLE)
        {
            SendMessage(pack, APCryptPos);
        }

        return sendDat;

    }

    /**
     * Applied to outgoing legacy frames, and to every received byte in pushRecvDataToSlideWindow
     * in both formats.
     */
    private final Byte JY_HB = 0x34;
    private long lasttimestamp = 0;
    /**
     * Clears the reassembly list, then asks the controller for 0x30 from register 0x0A.
     */
    public void onClickSendCMD(View v) {
        MSG.clear();
        SendReadCmdWithToDK((byte)0x0A, (byte)0x30);
    }
    public static native void ReadMsg(byte[] msg);
    /**
     * Feeds bytes obtained elsewhere through the same reassembly and parsing path as Bluetooth
     * notifications.
     */
    public void ReadDataParse(ArrayList<Byte> msg)
    {
        int len = msg.size();
        byte[] realmsg = new byte[len];
        for (int c = 0; c < msg.size(); c++)
        {
            realmsg[c] = msg.get(c);
        }
        pushRecvDataToSlideWindow(realmsg, len);
        combiningFrame();
    }


    int EnableSetCar = gIsV5?160:193;

    /**
     * index supplies the low word and index2 the high word, each masked to stop sign extension.
     * Example: low 0x1234 and high 0x0001 give 0x00011234 = 70196.
     */
    private int GetMapData(int index,int index2){
        return _DataMapDK[index] & 0xffff | (_DataMapDK[index2] & 0xffff) << 16;
    }

    /**
     * The version register is shown in hex, followed by the 32-bit extra version padded to eight
     * hex digits.
     */
    public String GetSoftwareVer() { return String.format("%x(%08x)",_DataMapDK[SoftwareVer], GetSoftVerExtra());}

    public String GetVersionBLE() { return String.format("%x(%04x)", _DataMapBLE[20], _DataMapBLE[21]);}

    public short GetErrCode() { return _DataMapDK[ErrCode];}

    public int GetSoftVerExtra() { return GetMapData(SoftVerExtra, SoftVerExtra + 1); }

    /**
     * Newer versions, judged by a signed comparison of the version register, need two calls. The
     * first sends the clear-data command with 1 and the version. When a controller frame starting
     * at EnableSetCar comes back, the parser sets _openData to its first word times the version
     * and sets _isOpenSet. The second call writes _openData. Older versions write 25196 in one
     * step.
     */
    public ArrayList<Byte> OpenSetElectricBrakePower() {
        if(_DataMapDK[SoftwareVer] >= -32217) {
            if (_isOpenSet) {
                Log.d("BrakePower", "开启电子刹第二次发送");
                return SendWriteCmdToDK((byte) EnableSetCar, _openData);
            } else {
                Log.d("BrakePower", "开启电子刹第一次发送");
                return SendWriteClearDataCMD((short) 0x0001, _DataMapDK[SoftwareVer]);
            }
        }
        else
        {
            return SendWriteCmdToDK((byte) EnableSetCar ,(short)25196);
        }
    }
    public boolean IsOpenSetElectricBrakePower() {
        // Unlocked only when the register holds exactly 25196.
        return _DataMapDK[EnableSetCar] == 25196;
    }
    // 电子刹车力度以相反符号保存
    public int GetElectricBrakePower() { return _DataMapDK[EABSPowerDeep] * -1; }
    /**
     * The negated value goes into both the mirror and the frame. Example: 5 is sent as -5, bytes
     * FB FF.
     */
    public ArrayList<Byte> SetElectricBrakePower(short value) { return SendWriteCmdToDK((byte) EABSPowerDeep, (_DataMapDK[EABSPowerDeep] = (value *= -1))); }

    public ArrayList<Byte> SendWriteClearDataCMD(short wash, short pas) {
        // Two little-endian words: wash, then pas.
        byte[] sdat = {(byte) (wash & 255), (byte) ((wash & 65280) >> 8), (byte) (pas & 255), (byte) ((pas & 65280) >> 8) };
        if (gIsV5)
        {
            return SendFramePack((byte) 0x15, (byte) 4, (byte) 0x02, (byte) EnableSetCar, sdat);}
            else return SendFramePack((byte) 0x20, (byte) 4, (byte) 0x03, (byte) EnableSetCar, sdat);
    }

    /**
     * Zero-pads to 14 bytes and always uses the legacy addressing. deviceID must hold at most 14
     * bytes, or the copy overruns the array.
     */
    public ArrayList<Byte> SendWriteDeviceID(ArrayList<Byte> deviceID) {
        byte[] readydata = new byte[0x0D + 1];
        for (int i = 0; i < readydata.length; i++) {
            readydata[i] = 0;
        }
        for (int i = 0; i < deviceID.size(); i++) {
            readydata[i] = deviceID.get(i).byteValue();
        }
        return SendFramePack((byte) 0x20, (byte) 0x0E, (byte) 0x80, (byte) 0, readydata);
    }
    public ArrayList<Byte> SendReadDeviceID() {
        return SendReadCmdWithToDK((byte) 0x10, (byte) 0x0E);
    }
    /**
     * Unpacks registers 0x10 to 0x16 into 14 bytes, low byte first. SendReadDeviceID requests 0x0E
     * from register 0x10.
     */
    public ArrayList<Byte> GetDeviceID() {
        ArrayList<Byte> lstIDBuffer = new ArrayList<Byte>();
        int shortCount = 7;
        for (int i = 0; i < shortCount; i++) {
            lstIDBuffer.add((byte) ((_DataMapDK[i + 0x10]) & 0xFF));
            lstIDBuffer.add((byte) ((_DataMapDK[i + 0x10]) >> 8));
        }
        return lstIDBuffer;
    }
    private void pushRecvDataToSlideWindow(byte[] msg, int len)
    {
        for (int c = 0; c < len; c++) {
            // Incoming bytes are unwhitened on entry. Once 1023 is reached, later bytes keep
            // overwriting the last slot.
            SlideWindow[swIndexEnd] = (byte) (msg[c] ^ JY_HB);
            if(swIndexEnd < 1023)swIndexEnd++;
        }
    }
    /**
     * Repeatedly drops leading bytes until a 55 AF (V5) or 55 AA (legacy) header is at the front.
     * It then works out the frame length and stops to wait for more bytes if the frame is
     * incomplete. A complete frame is parsed, then removed whether or not parsing succeeded, and
     * the rest shifts down. Returns true when at least one frame parsed.
     */
    boolean combiningFrame() {

        int shCurFinished = 0;
        boolean isGotFrame = false;
        while(swIndexEnd > 0) {
            int nFrameLen = 0;
            if (gIsV5) {

                if (SlideWindow[0] == 0x55 && SlideWindow[1] == (byte) 0xaf) {
                    // The length byte is decrypted with the table entry at the key. Nine extra
                    // bytes cover the two header bytes, key, length, devId, com, reg and two
                    // checksum bytes.
                    nFrameLen = (PackCryptTab[SlideWindow[2] & 0xff] ^ SlideWindow[3]) & 0xff;
                    nFrameLen += 9;
                    if (swIndexEnd >= nFrameLen) {
                        isGotFrame = ParseFrameV5(SlideWindow);
                    }
                    else
                        break;
                }else
                {
                    // Drops one byte and shifts the buffer left, so a header can be found at any
                    // offset.
                    swIndexEnd -= 1;

                    for (int i = 0; i < swIndexEnd; i++) {
                        SlideWindow[i] = SlideWindow[i + 1];
                    }
                    continue;
                }
            }
            else
            {
                if (SlideWindow[0] == 0x55 && SlideWindow[1] == (byte) 0xaa) {

                    // Byte 2 holds the data length plus 2. Adding 6 covers the 55 AA header, the
                    // length byte itself, three address bytes minus one counted in the length, and
                    // the checksum. Example: 0x22 gives a 40-byte frame.
                    nFrameLen = (SlideWindow[2] & 0xff) + 2 + 4;
                    if (swIndexEnd >= nFrameLen) {
                        isGotFrame = ParseFrame(SlideWindow);
                    }
                    else
                        break;
                }else
                {
                    swIndexEnd -= 1;

                    for (int i = 0; i < swIndexEnd; i++) {
                        SlideWindow[i] = SlideWindow[i + 1];
                    }
                    continue;
                }
            }
            if(isGotFrame)
                shCurFinished++;
            // Zeroes the consumed bytes, then moves the remainder to the front.
            for (int j = 0; j < nFrameLen; j++) {
                SlideWindow[j] = 0;
            }
            swIndexEnd -= nFrameLen;
            for (int j = 0; j < swIndexEnd; j++) {
                SlideWindow[j] = SlideWindow[j + nFrameLen];
            }
        }

        return shCurFinished > 0;


    }
    // 读取数据放入结构中 V5
    private boolean ParseFrameV5(byte _recivemsg[]){
        if(_recivemsg[0] == 0x55&&_recivemsg[1] == (byte) 0xaf)
        {
            int data_len = (PackCryptTab[_recivemsg[2] & 0xff] ^ _recivemsg[3]) & 0xff;
            int msg_len_ptr = data_len + 9;

            // 解密
            byte rand = (byte) (_recivemsg[2] + 1);
            int oldStart = 4;
            while(oldStart<msg_len_ptr){
                _recivemsg[oldStart] ^= PackCryptTab[rand++ & 0xff];
                oldStart++;
            }
            // received checksum, not verified
            ByteToShort(_recivemsg[msg_len_ptr - 2], _recivemsg[msg_len_ptr - 1]);

            int dataPos = 7;//开始保存真实数据
            short reg = 0;

            // Upgrade acknowledgements, commands 7 to 9, store the status in byte 6 under the
            // block id. The block id is byte 7 for command 8 and 0 otherwise.
            // CheckUpgradeCmdCallBack reads it.
            if(_recivemsg[4] == 0x51 || _recivemsg[4] == 0x53 || _recivemsg[4] == 0x52)
            {
                if(_recivemsg[5] >= 7 && _recivemsg[5] <= 9)
                {
                    int blockId = 0;
                    if (_recivemsg[5] == 8) {blockId = _recivemsg[7] & 0xff;}
                    _haveRecieve[blockId] = _recivemsg[6];
                    _upgradeError = _recivemsg[6];
                }
            }

            reg = (short) (_recivemsg[6] & 255);
            if(0x51 == _recivemsg[4])
            {
                // Copies data_len/2 little-endian words into consecutive registers and stops at
                // the end of the map. An odd trailing byte is ignored. Example: data_len 4 at
                // register 10 fills registers 10 and 11.
                for(int i=data_len;i>1 && reg < _DataMapDK.length;i-=2)
                {
                    // Java evaluates arguments left to right, so the first dataPos++ reads the low
                    // byte.
                    _DataMapDK[reg++] = ByteToShort(_recivemsg[dataPos++], _recivemsg[dataPos++]);
                }
                // Marks the first step of OpenSetElectricBrakePower as answered. _openData is what
                // the second call writes.
                if( (byte)EnableSetCar==_recivemsg[6] )
                {
                    _openData = (short) (ByteToShort(_recivemsg[7], _recivemsg[8]) * _DataMapDK[SoftwareVer]);
                    Log.d("BrakePower", "收到了应答");
                    Log.d("BrakePower", "现在可以第二次调用OpenSetElectricBrakePower");
                    _isOpenSet = true;
                }
            }
            else if(0x21 == _recivemsg[4]||0x0B == _recivemsg[4])//蓝牙模块
            {
                for(int i=data_len;i>1 && reg < _DataMapBLE.length;i-=2)
                {
                    _DataMapBLE[reg++] = ByteToShort(_recivemsg[dataPos++], _recivemsg[dataPos++]);
                }
            }
            else if((byte) 0x81 == _recivemsg[4])//灯
            {
                for(int i=data_len;i>1 && reg < _DataMapLight.length;i-=2)
                {
                    _DataMapLight[reg++] = ByteToShort(_recivemsg[dataPos++], _recivemsg[dataPos++]);
                }
            }
            return true;
        }else
            return false;
    }
    // 读取数据放入结构中
    private boolean ParseFrame(byte _recivemsg[]) {
        // Sums byte 2 onward for length+2 bytes, which is every byte between the header and the
        // checksum. The result is inverted, XORed with _psw and compared with the received
        // little-endian checksum. A mismatch returns false without touching any map.
        short chk_sum = 0;
        int msg_len_ptr = (_recivemsg[2] & 0xff) + 2;
        int chkcur_start = 0;
        while (msg_len_ptr-- > 0) {
            chk_sum += _recivemsg[2 + chkcur_start] & 255;
            chkcur_start++;
        }

        short SendChkSum = ByteToShort(_recivemsg[2 + chkcur_start], _recivemsg[2 + chkcur_start + 1]);
        chk_sum ^= 0xFFFF;

        chk_sum ^=  _psw;
        if (chk_sum != SendChkSum) {//校验码错误
            return false;
        }

        // Byte 3 is the source device, byte 4 the command, byte 5 the start register, and data
        // begins at byte 6.
        int dataPos = 6;
        int reg = _recivemsg[5] & 255;

        //_recivemsg[2], _recivemsg[3], _recivemsg[4] //包长，设备类型，返回类型

        if(_recivemsg[3] == 0x23 || _recivemsg[3] == 0x25 || _recivemsg[3] == 0x0E || _recivemsg[3] == 0x53 || _recivemsg[3] == 0x1A || _recivemsg[3] == 0x1B)
        {
        	// Upgrade acknowledgement: the status in byte 5 is stored under the block id, which is
        	// byte 6 for command 8 and 0 otherwise.
        	if(_recivemsg[4] >= 7 && _recivemsg[4] <= 9)
        	{
                int blockId = 0;
                if (_recivemsg[4] == 8) {blockId = _recivemsg[6] & 0xff;}
                _haveRecieve[blockId] = _recivemsg[5];
        		_upgradeError = _recivemsg[5];
        	}
        }
        // Sources 0x0D and 0x23 fill the controller map with (length-2)/2 words starting at the
        // given register.
        if(_recivemsg[3] == 0x0D || _recivemsg[3] == 0x23)
        {
            for(int i = ((_recivemsg[2] & 0xff) - 2); i>1 && reg < _DataMapDK.length; i -= 2)
            {
                _DataMapDK[reg++] = ByteToShort(_recivemsg[dataPos++], _recivemsg[dataPos++]);
            }
            if( (byte)EnableSetCar==_recivemsg[5] )
            {
                _openData = (short) (ByteToShort(_recivemsg[6], _recivemsg[7]) * _DataMapDK[SoftwareVer]);
                Log.d("BrakePower", "收到了应答");
				Log.d("BrakePower", "现在可以第二次调用OpenSetElectricBrakePower");
                _isOpenSet = true;
            }
        }
        else if(_recivemsg[3] == 0x21||_recivemsg[3] == 0x0B)//蓝牙模块
        {
            for(int i=((_recivemsg[2] & 0xff) - 2);i>1 && reg < _DataMapBLE.length;i-=2)
            {
                _DataMapBLE[reg++] = ByteToShort(_recivemsg[dataPos++], _recivemsg[dataPos++]);
            }
        }
        else if(_recivemsg[3] == (byte) 0x81)//灯
        {
            for(int i=((_recivemsg[2] & 0xff) - 2);i>1 && reg < _DataMapLight.length;i-=2)
            {
                _DataMapLight[reg++] = ByteToShort(_recivemsg[dataPos++], _recivemsg[dataPos++]);
            }
        }

        return true;

    }
    /**
     * Example: low 0x34 and high 0x12 give 0x1234. Values of 0x8000 and above come out negative.
     */
    short ByteToShort(byte low, byte high) {
        return (short)((low & 255) | ((high & 255)<< 8));
    }

    /**
     * Clears all three register mirrors and the receive buffer, discarding any partial frame.
     */
    private void InitDataMap() {
        for (int i = 0; i < 256; i++) {
            _DataMapDK[i] = 0;
            _DataMapBLE[i] = 0;
            _DataMapLight[i] = 0;
        }
        for (int i = 0; i < SlideWindow.length; i++) {
            SlideWindow[i] = 0;
        }
        swIndexEnd = 0;

    }

    // 轮流读取各段数据
    public ArrayList<Byte> SendReadAllData0() {
        _sendDataList.clear();
        _sendNum++;
        if(_sendNum >= 8)
        {
            _sendNum = 0;
        }
        if(!IsMyDevice())
        {
            return SendReadCmdWithToDK((byte) 0x1A, (byte) 0x2A);
        }
        if (_sendNum == 0) {
            return SendReadCmdWithToDK((byte) 0x1A, (byte) 52);
        } else if (_sendNum == 1) {
            return SendReadCmdWithToDK((byte) 50, (byte) 50);
        } else if (_sendNum == 2) {
            return SendReadCmdWithToDK((byte) 81, (byte) 48);
        } else if(_sendNum == 3)
        {
            return SendReadCmdWithToDK((byte) 187, (byte) 50);
        } else if(_sendNum == 4)
        {
            return SendReadCmdWithToDK((byte) 235, (byte) 30);
        }else if(_sendNum == 5)
        {
            return SendReadCmdWithToBLE((byte) 0x14, (byte) 30);
        } else if (_sendNum == 6) {
            return SendReadCmdWithToLight();
        } else {
            return SendReadCmdWithToDK((byte) 120, (byte) 0x1C);
        }
    }
    /**
     * One step of a rotation per call; the caller sets the cadence. V5 cycles through six blocks
     * and legacy through eight. _sendNum starts at -1, so the first call uses step 0.
     */
    public ArrayList<Byte> SendReadAllData() {
        _sendDataList.clear();
        if (gIsV5)
        {
            _sendNum++;
            if(_sendNum > 5)
            {
                _sendNum = 0;
            }
            if (_sendNum == 0) {
                return SendReadCmdWithToDK((byte) 0x11, (byte) 48);
            } else if (_sendNum == 1) {
                return SendReadCmdWithToDK((byte) 0x29, (byte) 40);

            } else if (_sendNum == 2) {
                return SendReadCmdWithToDK((byte) 0x3D, (byte) 40);

            } else if (_sendNum == 3) {
                return SendReadCmdWithToBLE((byte) 0x14, (byte) 30);

            }else if (_sendNum == 4) {
                return SendReadCmdWithToDK((byte) 0x51, (byte) 40);

            }else{
                return SendReadCmdWithToDK((byte) 0x65, (byte) 44);
            }
        }
        else {
            _sendNum++;
            if(_sendNum >= 8)
            {
                _sendNum = 0;
            }
            // Until IsMyDevice accepts the controller, every call requests the same single block,
            // so polling stays on it.
            if(!IsMyDevice())
            {
                return SendReadCmdWithToDK((byte) 0x1A, (byte) 0x2A);
            }
            if (_sendNum == 0) {
                return SendReadCmdWithToDK((byte) 0x1A, (byte) 52);
            } else if (_sendNum == 1) {
                return SendReadCmdWithToDK((byte) 50, (byte) 50);
            } else if (_sendNum == 2) {
                return SendReadCmdWithToDK((byte) 81, (byte) 48);
            } else if(_sendNum == 3)
            {
                return SendReadCmdWithToDK((byte) 187, (byte) 50);
            } else if(_sendNum == 4)
            {
                return SendReadCmdWithToDK((byte) 235, (byte) 30);
            } else if(_sendNum == 5)
            {
                return SendReadCmdWithToBLE((byte) 0x14, (byte) 30);
            } else if (_sendNum == 6) {
                return SendReadCmdWithToLight();
            }  else {
                return SendReadCmdWithToDK((byte) 120, (byte) 0x1C);
            }
        }
    }
    /**
     * Clears the password before the maps, so later frames are checksummed with 0. Clearing the
     * brake-unlock state restarts OpenSetElectricBrakePower from its first step.
     */
    public void ResetData() {
        _psw = 0;
        InitDataMap();
        for (int i = 0; i < reciveMsg2.length; i++)
            reciveMsg2[i] = 0;
        MSG.clear();
        _isOpenSet = false;
        _openData = 0;
    }

    /**
     * Set by every write. The next timer tick consumes it and skips its read, so a write is not
     * followed at once by a poll. _time does not advance on a skipped tick.
     */
    boolean _needDelay = false;

    // 写入后跳过下一次定时读取
    public ArrayList<Byte> SendWriteCmdToDK(byte type, short val) {
        _needDelay = true;
        // Little-endian 16-bit payload. Example: -5 is sent as FB FF.
        byte[] sdat = { (byte) (val & 255), (byte) ((val & 65280) >> 8) };
        if (gIsV5)
        {
            // V5 writes go to device 0x15 with command 2; legacy writes go to 0x20 with command 3.
            return SendFramePack((byte) 0x15, (byte) 2, (byte) 0x02, type, sdat);}
            else return SendFramePack((byte) 0x20, (byte) 2, (byte) 0x03, type, sdat);
        }

    ArrayList<Byte> SendWriteCmdToBLE(byte type, short val) {
        _needDelay = true;
        byte[] sdat = { (byte) (val & 255), (byte) ((val & 65280) >> 8) };
        if (gIsV5)
        {
        return SendFramePack((byte) 0x35, (byte) 2, (byte) 0x02, type, sdat);}
            else return SendFramePack((byte) 0x21, (byte) 2, (byte) 0x03, type, sdat);
    }

    /**
     * The payload is a single count byte. Command 1 (V5) or 0x61 (legacy) are the read codes
     * SendFramePack allows before the controller is identified.
     */
    public ArrayList<Byte> SendReadCmdWithToDK(byte type, byte count) {
        byte[] sdat = { count };
        if (gIsV5)
        {
            return SendFramePack((byte) 0x15, (byte) 1, (byte) 0x01, type, sdat);}
            else return SendFramePack((byte) 0x20, (byte) 1, (byte) 0x61, type, sdat);
    }

    /**
     * The legacy module read uses command 0x01 rather than 0x61, so SendFramePack drops it until
     * IsMyDevice passes.
     */
    ArrayList<Byte> SendReadCmdWithToBLE(byte type, byte count) {
        byte[] sdat = { count };
        if (gIsV5)
        {
            return SendFramePack((byte) 0x35, (byte) 1, (byte) 0x01, type, sdat);}
            else return SendFramePack((byte) 0x21, (byte) 1, (byte) 0x01, type, sdat);
    }

    public ArrayList<Byte> SendReadCmdWithToLight() {
        byte[] sdat = { 48 };
        // The same device, command and register are used in both formats; only the framing
        // differs.
        return SendFramePack((byte) 0x80, (byte) 1, (byte) 0x01, (byte) 3, sdat);
    }

    private boolean _notHaveBLE = true;

    /**
     * Runs on the Timer thread but posts the work to handler, so frames are built on that
     * handler's thread. Only while connected, it steps through seven blocks, six on the controller
     * and one on the module, at fixed registers in both formats. A full rotation takes about 1.4 s
     * without writes.
     */
    class RefreshTask extends TimerTask {

        public void run() {
            if (IsConnected()) {
                handler.post(new Runnable() {
                    public void run() {
                        if (_needDelay) {
                            _needDelay = false;
                            return;
                        }
                        if (_time == 0) {
                            SendReadCmdWithToDK((byte) 0x10, (byte) 0xE);
                        } else if (_time == 1) {
                            SendReadCmdWithToDK((byte) 50, (byte) 50);
                        } else if (_time == 2) {
                            SendReadCmdWithToDK((byte) 0x51, (byte) 0x30);
                        }else if (_time == 3) {
                            // (byte)-69 is 0xBB, register 187, the same block as step 3 of
                            // SendReadAllData.
                            SendReadCmdWithToDK((byte) -69, (byte) 50);
                        } else if (_time == 4) {
                            SendReadCmdWithToDK((byte) 0xEB, (byte) 0x1C);
                        } else if(_time == 5){
                            SendReadCmdWithToBLE((byte) 0x14, (byte) 30);
                        } else if (_time == 6) {
                            SendReadCmdWithToDK((byte) 0x78, (byte) 0x1C);
                        }
                        _time ++;
                        if (_time > 6) {
                            _time = 0;
                        }
                    }
                });
            }
        }

    }

    private Handler handler = new Handler();

    private int _time = 0;

    /**
     * Starts at -1 so the first increment in SendReadAllData selects step 0.
     */
    private int _sendNum = -1;

    private ArrayList<Byte> _sendDataList = new ArrayList<Byte>();

    public void onStartUpdate() {
        if (timer == null) {
        // Waits 50 ms, then ticks every 200 ms. The null check keeps a second Init from adding
        // another timer.
        timer = new Timer();
        timer.scheduleAtFixedRate(new RefreshTask(), 50, 200);
        }
    }

    private boolean _isOpenSet = false;
    private short _openData = 0;

    /**
     * The mirror is updated before sending. type is used as an array index, so only 0 to 127 work.
     */
    public ArrayList<Byte> SendWriteCmdToLight(byte type, short val) {
        _needDelay = true;
        byte[] sdat = { (byte) (val & 255), (byte) ((val & 65280) >> 8) };
        _DataMapLight[type] = val;
        return SendFramePack((byte) 0x80, (byte) 2, (byte) 0x03, type, sdat);
    }
    /**
     * Packs three colour bytes into two registers: type gets val1 | val2<<8 and type+1 gets val3.
     * The payload is padded with a zero byte. Example: r=0x10, g=0x20, b=0x30 give 0x2010 and
     * 0x0030.
     */
    public ArrayList<Byte> SendWriteCmdToLight2(byte type, int val1, int val2, int val3) {
        _needDelay = true;
        byte[] sdat = { (byte) (val1), (byte) (val2), (byte) (val3),0 };
        _DataMapLight[type] = (short) ((val1 & 0xff) | (val2 << 8)) ;
        _DataMapLight[type+1] = (short) val3;

        return SendFramePack((byte) 0x80, (byte) 4, (byte) 0x03, type, sdat);
    }


    public int GetVersionSDK() { return 107;};
    public short GetWarnCode() { return 0; }
    public boolean HaveSetLightModeFun() {
        // The light-mode feature counts as present when the controller's RGB register is 1 or
        // more.
        return _DataMapDK[RGBLineSet] >= 1;
    }
    public ArrayList<Byte> SwitchLightMode(int val) {
        // Register 3 is set in the mirror by the assignment, then again inside
        // SendWriteCmdToLight.
        return SendWriteCmdToLight((byte) 0x03, (_DataMapLight[3] = (short) val));
    }
    public int GetLightMode() {
        return _DataMapLight[3];
    }

    public ArrayList<Byte> SetLightColor(int led_index, int r,int g,int b) {
        return SendWriteCmdToLight2((byte) (led_index), r, g, b);
    }

    public int GetLightColor(int led_index){
        // Reverses SendWriteCmdToLight2: register led_index+1 forms the high word. Example: 0x2010
        // and 0x0030 give 0x00302010, with b in bits 16–23, g in 8–15 and r in 0–7.
        return _DataMapLight[led_index+1] << 16 | (_DataMapLight[led_index] & 0xffff);
    }

    public ArrayList<Byte> SetLightSpeed(int reg, int speed) {
        return SendWriteCmdToLight((byte) reg, (short) speed);
    }
    public int GetLightSpeed(int reg){
    	return _DataMapLight[reg];
    }
    public ArrayList<Byte> SetLightWide(int wide) {
        return SendWriteCmdToLight((byte) 20, (short) wide);
    }
    public int GetLightWide(){
    	return _DataMapLight[20];
    }

    public ArrayList<Byte> AddFingerprint(int finger) {
        // Register 30 receives the slot number to enroll.
        return SendWriteCmdToBLE((byte) 30, (_DataMapBLE[30] = (short) finger));
    }
    public boolean haveFingerprint(int finger) {
        // Bits 0, 1 and 2 of register 34 report slots 1, 2 and 3; any other number returns false.
        if (finger == 1){
            return (_DataMapBLE[34] & 1) > 0;
        }
        else if (finger == 2){
            return (_DataMapBLE[34] & 2) > 0;
        }
        else if (finger == 3){
            return (_DataMapBLE[34] & 4) > 0;
        }
        else{
            return false;
        }
    }
    public int GetBackCode() {
        return _DataMapBLE[31];
    }
    /**
     * Clears the bit numbered from 0, so DeleteFingerprint(0) clears the bit that
     * haveFingerprint(1) reads. It then sends the number to register 32.
     */
    public ArrayList<Byte> DeleteFingerprint(int finger) {
        if (finger == 0)
            _DataMapBLE[34] &= ~1;
        if (finger == 1)
            _DataMapBLE[34] &= ~2;
        if (finger == 2)
            _DataMapBLE[34] &= ~4;
        return SendWriteCmdToBLE((byte) 32, (short) finger);
    }
    public ArrayList<Byte> SetStartLock() {
        // Bit 1 is the power-up lock flag; bit 0, read by IsSupportSetStartLock, is left as is.
        return SendWriteCmdToDK((byte)PowerUpLockCar,(_DataMapDK[PowerUpLockCar] |= 2));
    }
    public ArrayList<Byte> SetStartUnLock() {
        return SendWriteCmdToDK((byte)PowerUpLockCar,(_DataMapDK[PowerUpLockCar] &= ~2));
    }
    public boolean IsSupportSetStartLock(){return (_DataMapDK[PowerUpLockCar] & 1) != 0;}
    public boolean IsStartLock(){return (_DataMapDK[PowerUpLockCar] & 2) != 0;}
    public boolean IsMetricSystem() { return (_DataMapBLE[27] & 1) == 1;}
    /**
     * Toggles bit 0 of register 27. The written value keeps only that bit, so any other bits are
     * cleared.
     */
    public ArrayList<Byte> SwichUnit() {
        short unit = (short) (_DataMapBLE[27] & 1);
        if (IsMetricSystem())
            unit &= ~1;
        else
            unit |= 1;
        return SendWriteCmdToBLE((byte) 27, (_DataMapBLE[27] = unit));
    }
    public ArrayList<Byte> SendNewPasswordCMD(int ps) {
        // Reduced to four digits: 123456 becomes 3456. A negative input stays negative.
        short pas = (short) (ps % 10000);
        _DataMapBLE[26] = pas;
        return SendWriteCmdToBLE((byte) 0x1a, pas);
    }

    public boolean CheckInputPassword(int psw) {
        psw = psw % 10000;
        return psw == _DataMapBLE[26];
    }
    public ArrayList<Byte> SendReadPasswordCMD(int psw) {
        // _psw is set before the read, so this frame and all later ones use the new password in
        // their checksums. Legacy replies checksummed with a different password fail ParseFrame
        // and are dropped.
        _psw = (short) (psw % 10000);
        return SendReadCmdWithToBLE((byte) 0x1A, (byte) 2);
    }

    /**
     * The file's first 4 bytes are a header sent by command 9, and the rest is payload sent in
     * 128-byte blocks. isBle 0 targets 0x21 and starts at the jump-to-boot step, 2 targets 0x51,
     * and anything else 0x20; the last two start at STATE_7. Filling _haveRecieve with -1 marks
     * every block unacknowledged. The caller's list is kept, not copied.
     */
    public void SetUpgradeFile(ArrayList<Byte> file, int isBle) {
        _upgradeError = 0;
        for(int i=0;i<256;i++)_haveRecieve[i] = -1;
        _curID = 0;
        _updataFile.clear();
        _updataFile = file;
        _percent = 0;
        _upgradeState = STATE_7;
            if(isBle == 0)
            {
                _devID = 0x21;
                _upgradeState = STATE_6;
            } else if (isBle == 2) {
                _devID = 0x51;
            }
            else
            {
                _devID = 0x20;
            }
    }

    /**
     * Command 7 carries the payload length, size minus 4, little-endian. Example: a 1028-byte file
     * sends 00 04 00 00. The state stays STATE_7, so the next step sends command 7 again and then
     * waits for its acknowledgement.
     */
    public ArrayList<Byte> JumpToBootNode() {
        byte[] data = new byte[4];
        int len = _updataFile.size() - 4;
        data[0] = (byte) (len & 0xff);
        data[1] = (byte) ((len >> 8) & 0xff);
        data[2] = (byte) ((len >> 16) & 0xff);
        data[3] = (byte) ((len >> 24) & 0xff);
        _haveRecieve[0] = -1;
        _upgradeState = STATE_7;
        return SendFramePack(_devID, (byte) 4, (byte) 0x07, (byte) 0, data);
    }

    public ArrayList<Byte> UpgradeCMD7() {
        byte[] data = new byte[4];
        int len = _updataFile.size() - 4;
        data[0] = (byte) (len & 0xff);
        data[1] = (byte) ((len >> 8) & 0xff);
        data[2] = (byte) ((len >> 16) & 0xff);
        data[3] = (byte) ((len >> 24) & 0xff);
        _haveRecieve[0] = -1;
        _upgradeState = STATE_7_2;
        return SendFramePack(_devID, (byte) 4, (byte) 0x07, (byte) 0, data);
    }
    /**
     * If block 0 was acknowledged with 0, sends the first 128 payload bytes as block 0; otherwise
     * it resends command 7. The starting percentage is 13200/size, the share of 132 bytes. The
     * file must hold at least 132 bytes.
     */
    public ArrayList<Byte> UpgradeCMD7_2() {
        if (CheckUpgradeCmdCallBack() == 0) {
            _upgradeState = STATE_8;
            _haveRecieve[0] = -1;
            _curID = 0;
            byte[] data = new byte[128];
            for (int i = 0; i < (128); i++) {
                data[i] = _updataFile.get(i + 4);
            }
            _percent = 13200 / _updataFile.size();
            return SendFramePack(_devID, (byte) 128, (byte) 0x08, (byte) (_curID % 256), data);
        }
        else
            return UpgradeCMD7();
    }

    /**
     * _curID moves on only after the current block is acknowledged with 0; otherwise the same
     * block is resent. When (_curID+1)*128 reaches the payload size, blockLen becomes the
     * remainder and the state moves to STATE_8_2. Example: a 300-byte payload sends 128, 128, then
     * 44 bytes. Block ids wrap at 256 in both the frame and _haveRecieve.
     */
    public ArrayList<Byte> UpgradeCMD8() {
        if (CheckUpgradeCmdCallBack() == 0) {
            _curID++;
            _haveRecieve[_curID % 256] = -1;
        }
        int blockLen = 128;
        if ((_curID + 1) * 128 >= _updataFile.size() - 4) {
            blockLen = _updataFile.size() - _curID * 128 - 4;
            _upgradeState = STATE_8_2;
        }
        byte[] data = new byte[128];
        for (int i = 0; i < (blockLen); i++) {
            data[i] = _updataFile.get(_curID * 128 + i + 4);
        }
        _percent = ((_curID * 128 + blockLen + 4) * 100) / _updataFile.size();
        // Capped at 99 so 100 is reported only after command 9 is acknowledged.
        if(_percent > 99) _percent = 99;
        return SendFramePack(_devID, (byte) blockLen, (byte) 0x08, (byte) (_curID % 256), data);
    }
    public ArrayList<Byte> UpgradeCMD8_2() {
        // Once the last block is acknowledged, moves straight on to command 9; otherwise it
        // resends that block through UpgradeCMD8.
        if (CheckUpgradeCmdCallBack() == 0)
        {
            _upgradeState = STATE_9;
            return UpgradeCMD9();
        }
        else
            return UpgradeCMD8();
    }

    public ArrayList<Byte> UpgradeCMD9() {
        byte[] data = new byte[4];
        data[0] = _updataFile.get(0);
        data[1] = _updataFile.get(1);
        data[2] = _updataFile.get(2);
        data[3] = _updataFile.get(3);
        _haveRecieve[0] = -1;
        _upgradeState = STATE_9_2;
        return SendFramePack(_devID, (byte) 4, (byte) 0x09, (byte) 0, data);
    }
    public ArrayList<Byte> UpgradeCMD9_2() {

        // An acknowledgement of 0 completes the upgrade: 100 percent, STATE_10, and null returned
        // with no frame. Otherwise command 9 is resent.
        if (CheckUpgradeCmdCallBack() == 0)
        {
            _percent = 100;
            _upgradeState = STATE_10;
            return null;
        }
        else {
            byte[] data = new byte[4];
            data[0] = _updataFile.get(0);
            data[1] = _updataFile.get(1);
            data[2] = _updataFile.get(2);
            data[3] = _updataFile.get(3);
            _haveRecieve[0] = -1;
            _upgradeState = STATE_9_2;
            return SendFramePack(_devID, (byte) 4, (byte) 0x09, (byte) 0, data);
        }
    }


    private int _curID = 0;
    private short[] _haveRecieve = new short[256];
    /**
     * Call repeatedly, for example after each reply, to advance one step at a time. Returns null
     * while the controller is unidentified, and in STATE_10 or any unknown state.
     */
    public ArrayList<Byte> UpgradeCMD() {
        if(!IsMyDevice())return null;
        if (_upgradeState == STATE_6) {
            return JumpToBootNode();
        } else if (_upgradeState == STATE_7) {
            return UpgradeCMD7();
        } else if (_upgradeState == STATE_7_2) {
            return UpgradeCMD7_2();
        } else if (_upgradeState == STATE_8) {
            return UpgradeCMD8();
        } else if (_upgradeState == STATE_8_2) {
            return UpgradeCMD8_2();
        } else if (_upgradeState == STATE_9) {
            return UpgradeCMD9();
        } else if (_upgradeState == STATE_9_2) {
            return UpgradeCMD9_2();
        }
        return null;
    }
    /**
     * Only 0 counts as acknowledged. The -1 set before each send, or any other status, makes the
     * command steps resend.
     */
    public int CheckUpgradeCmdCallBack() {
        int curid = _curID % 256;
        if (curid < 0)curid = 0;
        return _haveRecieve[curid];
    }
    private int _percent = 0;//升级的百分比
    // 获取当前进度百分比
    public int GetUpgradePercent() {
        return _percent;
    }

    public int CheckUpgradeError() {
        return _upgradeError;
    }
    /**
     * Last status byte from any upgrade acknowledgement, whichever block it named.
     */
    private int _upgradeError = 0;

    private int _upgradeState = 0;//升级步骤
    /**
     * Upgrade steps in order: jump to boot, length, length confirmed, blocks, last block, header,
     * header confirmed, done.
     */
    final int STATE_6 = 0;
    final int STATE_7 = 1;
    final int STATE_7_2 = 2;
    final int STATE_8 = 3;
    final int STATE_8_2 = 4;
    final int STATE_9 = 5;
    final int STATE_9_2 = 6;
    final int STATE_10 = 7;

    public int GetUpgradeState() {
        return _upgradeState;
    }


    /**
     * The four-way mapping applies only when there are 3 or 4 gears, and an unknown mode there
     * stays SPORT. Any other gear count maps mode 0 to SPORT and every other mode to COMFORT.
     */
    public DriveMode GetCurDriveMode() {
        DriveMode driver = DriveMode.SPORT;
        int gearNum = GetGearNum();
        int curMode = GetDriverMode();
        if (gearNum == 3 || gearNum == 4) {
            if (curMode == 0) {
                driver = DriveMode.SPORT;
            } else if (curMode == 1) {
                driver = DriveMode.NORMAL;
            } else if (curMode == 2) {
                driver = DriveMode.COMFORT;

            } else if (curMode == 3) {
                driver = DriveMode.WALK;
            }
        } else {
            if (curMode == 0) {
                driver = DriveMode.SPORT;
            } else {
                driver = DriveMode.COMFORT;
            }
        }
        return driver;
    }
    public enum DriveMode {
        SPORT,
        NORMAL,
        COMFORT,
        WALK
    }
}
