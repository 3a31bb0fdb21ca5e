/*
 * Drives a Bluetooth LE scooter dashboard screen. It connects to the device whose MAC arrives in
 * the launching intent and polls it every 200 ms with a read-all frame. Each notification is
 * parsed into the shared API_BLE instance, and parseEs09State then redraws speed, mileage, run
 * time, battery, toggles and drive mode from that instance's getters. Taps on the toggles send the
 * command frames that API_BLE builds. In binding mode the same parse loop reads or writes the
 * device ID, then asks the server whether the vehicle is already bound before finishing.
 */
package com.calbenor.activity.car;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.mylibrary.API_BLE;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.R;
import com.calbenor.activity.BindDeviceActivity;
import com.calbenor.base.FatherActivity;
import com.calbenor.dialog.CommonDialog;
import com.calbenor.dialog.DialogUtils;
import com.calbenor.dialog.SelectEabsDialog;
import com.calbenor.network.Api;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.calbenor.utils.ByteUtils;
import com.calbenor.utils.DataUtils;
import com.calbenor.utils.FloatValueUtil;
import com.calbenor.utils.HexUtil;
import com.calbenor.utils.language.Consts;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A single activity owns the connection, the polling Runnable and the UI. Every BLE write goes to
 * the same service and write characteristic, and notifications come back on a sibling
 * characteristic.
 */
public class ES09OperationActivity extends FatherActivity implements View.OnClickListener {
    /**
     * Comes from getInstance and lives in a static field, so every instance of this screen shares
     * it. It holds both the command builders and the last parsed device state.
     */
    private static API_BLE _apiBLE = API_BLE.getInstance();
    private TextView notConnect;
    private TextView tvUnit;
    private ImageView ivCarImage;
    private RelativeLayout rlHeadlamp;
    private RelativeLayout rlLock;
    private RelativeLayout rlZero;
    private RelativeLayout rlCruise1;
    private RelativeLayout rlCruise;
    private ImageView ivDumpEnergy;
    /**
     * Last battery level read from the device. It is set to 0 on an unexpected disconnect.
     */
    private short batteryPercent;
    private TextView tvSpeed;
    private String mac;
    private String deviceName;
    /**
     * Counts parsed notifications. Only parseEs09State increments it.
     */
    private long readNumber;
    /**
     * Stays null until a known error code arrives and is never cleared afterwards. A later frame
     * with an unlisted code keeps the earlier text.
     */
    private String errorInfo = null;
    /**
     * Once set, it is never reset, so the fault dialog appears at most once per activity instance.
     */
    private boolean isError;
    private BleDevice bleDevice;
    private String language;
    /**
     * Keeps the brake value the user picked so that a failed brake write can be rebuilt and
     * resent.
     */
    private Short stEabs;
    private ArrayList<Byte> sendReadAllData;
    private Runnable task;
    /**
     * The frame chosen by the last onClick or by the connect step. It is written only when
     * isSendData is true.
     */
    private ArrayList<Byte> sendData = null;
    /**
     * Polling period in milliseconds, used both for the first post and for every repost in
     * startTask.
     */
    private int delay = 200;
    /**
     * Created when the activity is constructed, so its Runnables run on the main thread and may
     * touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * Backgrounds for the toggle tiles, chosen per redraw from the matching API_BLE flag.
     */
    private int bg_on = R.drawable.bg_operating_es09_on;
    private int bg_off = R.drawable.bg_operating_es09_off;

    /**
     * Comes from the intent extra "data". It is the bind record addressed by the DELETE in
     * request().
     */
    private String id;
    /**
     * Becomes true only after the bind check answers successfully. It stops the binding branch in
     * parseEs09State and stops BindDeviceActivity from opening a second time.
     */
    private boolean isBind;
    /**
     * Compared with the intent extra "model". At 9 the R.id.rl block is shown and the ID and bind
     * steps in parseEs09State run.
     */
    public static final int FLAG_BINDING = 9;
    public static final int FLAG_POSSESS = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_operation_es09;
    }

    @Override
    protected void initValues() {
        // The shared API_BLE instance is cleared before a new connection so that old state is not
        // drawn.
        _apiBLE.ResetData();
        language = Consts.SYSTEM_LANGUAGE;
        TextView tvTime = findViewById(R.id.tv_timeView);
        tvTime.setText(getResources().getString(R.string.total_running_time));
        // Depends on mac, which initView reads from the intent, so initView must already have run.
        bleConnect(mac);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every link the BleManager holds, not only this device. The disconnect callback
        // then stops the polling task.
        BleManager.getInstance().disconnectAllDevice();
    }

    @Override
    protected void initView() {
        // Kept in mode, which decides the bind-related UI here and the binding branch in
        // parseEs09State.
        mode = getIntent().getIntExtra("model", -1);
        setSystemStatusBarColor(R.color.color_FFFFFF, true);
        mac = getIntent().getStringExtra("deviceMac");
        deviceName = getIntent().getStringExtra("deviceName");
        id = getIntent().getStringExtra("data");
        TextView tvDeviceName = findViewById(R.id.tv_device_name);
        tvDeviceName.setText(deviceName);
        if (mode == FLAG_BINDING) {
            findViewById(R.id.rl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl).setVisibility(View.GONE);
        }
        notConnect = findViewById(R.id.not_connect);
        ivCarImage = findViewById(R.id.iv_car_image);
        rlHeadlamp = findViewById(R.id.rl_headlamp);
        tvUnit = findViewById(R.id.tv_unit);
        rlHeadlamp.setOnClickListener(this);
        rlLock = findViewById(R.id.rl_lock);
        tvSpeed = findViewById(R.id.tv_speed);
        tvSpeed.setText("0");
        rlCruise = findViewById(R.id.rl_cruise);
        rlCruise1 = findViewById(R.id.rl_cruise1);
        ivDumpEnergy = findViewById(R.id.iv_dumpEnergy);
        rlLock.setOnClickListener(this);
        findViewById(R.id.rl_unit).setOnClickListener(this);
        findViewById(R.id.rl_gear).setOnClickListener(this);
        findViewById(R.id.rl_eabs).setOnClickListener(this);
        //右上角点击执行事件
        findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbinding asks for confirmation first. Only choice 1 sends the server request.
                DialogUtils.getUnlinkDeviceDialog(ES09OperationActivity.this, new DialogUtils.SelectInfo() {
                    @Override
                    public void getSelectInfo(int info) {
                        if (info == 1) {
                            request();
                        }
                    }
                }).show();
            }
        });
        rlCruise.setOnClickListener(this);
        rlCruise1.setOnClickListener(this);
        rlZero = findViewById(R.id.rl_zero);
        rlZero.setOnClickListener(this);
        findViewById(R.id.tv_lock_screen).setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // mac is read a second time from the same extra, giving the same value as above.
        mac = getIntent().getStringExtra("deviceMac");
    }

    /**
     * Number of device-ID bytes turned into text by getDeviceID.
     */
    int len = 14;
    /**
     * Hex text of the device ID. The binding logic in parseEs09State branches on it.
     */
    String deviceID = "";

    private void getDeviceID() {
        // Sends the request for the ID, then reads whatever ID bytes API_BLE holds at that moment.
        // A reply to this write is parsed later, by the notification path.
        ArrayList<Byte> sendReadDeviceID = _apiBLE.SendReadDeviceID();//向仪表请求读取SN
        bleWrite(ByteUtils.listToByte(sendReadDeviceID));
        ArrayList<Byte> deviceIdBytes = _apiBLE.GetDeviceID();//仪表返回获取到的SN
        deviceID = "";
        // Each of the 14 bytes is formatted with %x and no padding. For example, fourteen 0x00
        // bytes give "00000000000000" and fourteen 0xFF bytes give 28 'f' characters. A byte such
        // as 0x0A gives the single character "a".
        for (int i = 0; i < len; i++) {
            deviceID += String.format("%x", deviceIdBytes.get(i));
        }
        Logger.d("获取的ID==" + deviceID + "-----" + sendReadDeviceID.toString());
    }

    private void setDeviceID() {
        getDeviceID();
        ArrayList<Byte> sendData = new ArrayList<>();
        // With a MAC such as "AA:BB:CC:DD:EE:FF", removing the colons and calling getBytes gives
        // 12 character bytes, one per hex digit. Those 12 bytes become the new ID payload.
        byte[] bytes = mac.replace(":", "").getBytes();
        for (int i = 0; i < bytes.length; i++) {
            sendData.add(bytes[i]);
        }
        // getDeviceID runs first, so deviceID is refreshed before this write and appears in the
        // log below.
        bleWrite(ByteUtils.listToByte(_apiBLE.SendWriteDeviceID(sendData)));
        String macHex = HexUtil.formatHexString(bytes);
        Logger.d("获取的写入" + sendData.size() + "---" + bytes.length + "---" + HexUtil.formatHexString(bytes) + "---" +
                macHex.length() + "---id---" + deviceID + "---删除后的---" + deviceID.length() + "---" + macHex.length() + "---");
    }

    private void request() {
        // Sends a DELETE for the bind record named by id. Only a success response closes the
        // screen; an error response leaves it open.
        RequestParams x3Params = HttpParamsUtils.getX3Params(Api.getBikeBind(id));
        x.http().request(HttpMethod.DELETE, x3Params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject jsonObject) {
                finish();
            }

            @Override
            public void onAfterSuccessErr(JSONObject jsonObject, String msg) {
            }

            @Override
            public void onAfterFinished() {

            }
        });
    }


    @Override
    protected void doOperate() {

    }

    @Override
    public void onClick(View v) {
        // Shell ES09e devices accept commands only while the reported speed is exactly 0, and taps
        // while moving do nothing. All other device names accept commands at any speed.
        if (deviceName.contains("Shell ES09e") && _apiBLE.GetSpeed() == 0) {
            switch (v.getId()) {
                case R.id.rl_zero:
                    isSendData = true;
                    sendData = _apiBLE.SwichZeroStartState();
                    break;
                case R.id.rl_cruise:
                case R.id.rl_cruise1:
                    isSendData = true;
                    sendData = _apiBLE.SwichCruiseControlState();
                    break;
                case R.id.rl_headlamp:
                    isSendData = true;
                    sendData = _apiBLE.SwichLightState();
                    break;
                case R.id.rl_lock:
                    isSendData = true;
                    sendData = _apiBLE.SwichLockState();
                    break;
                case R.id.rl_unit:
                    isSendData = true;
                    sendData = _apiBLE.SwichUnit();
                    break;
                case R.id.rl_gear:
                    // Gear changes do not go through sendData. The fixed frame chosen from the
                    // current drive mode is written here directly.
                    isSendData = false;
                    if (_apiBLE != null) {
                        switch (_apiBLE.GetCurDriveMode()) {
                            case WALK:
                                bleWrite(HexUtil.hexStringToBytes("619e3014374a36346ccb"));
                                break;
                            case NORMAL:
                                bleWrite(HexUtil.hexStringToBytes("619e3014374a34346ecb"));
                                break;
                            case SPORT:
                                bleWrite(HexUtil.hexStringToBytes("619e3014374a373463cb"));
                                break;
                            case COMFORT:
                                bleWrite(HexUtil.hexStringToBytes("619e3014374a35346dcb"));
                                break;
                        }
                    }
                    break;
                case R.id.rl_eabs:
                    isSendData = true;
                    // Sends the command that opens brake-power setting, then shows a dialog seeded
                    // with the current brake power. The chosen value is sent from the dialog
                    // callback.
                    sendData = _apiBLE.OpenSetElectricBrakePower();
                    showEabsDialog(String.valueOf(_apiBLE.GetElectricBrakePower()));
                    break;
            }
            // Flags set earlier stay in effect: a case that does not match leaves isSendData and
            // sendData from the previous tap.
            if (isSendData)
                bleWrite(ByteUtils.listToByte(sendData));
        } else if (!deviceName.contains("Shell ES09e")) {
            switch (v.getId()) {
                case R.id.rl_zero:
                    isSendData = true;
                    sendData = _apiBLE.SwichZeroStartState();
                    break;
                case R.id.rl_cruise:
                case R.id.rl_cruise1:
                    isSendData = true;
                    sendData = _apiBLE.SwichCruiseControlState();
                    break;
                case R.id.rl_headlamp:
                    isSendData = true;
                    sendData = _apiBLE.SwichLightState();
                    break;
                case R.id.rl_lock:
                    isSendData = true;
                    sendData = _apiBLE.SwichLockState();
                    break;
                case R.id.rl_unit:
                    isSendData = true;
                    sendData = _apiBLE.SwichUnit();
                    break;
                case R.id.rl_gear:
                    isSendData = false;
                    if (_apiBLE != null) {
                        if (deviceName.contains("ES09Ld")) {
                            switch (_apiBLE.GetCurDriveMode()) {
                                case WALK:
                                    bleWrite(HexUtil.hexStringToBytes("619e3014374a36346ccb"));
                                    break;
                                case NORMAL:
                                    bleWrite(HexUtil.hexStringToBytes("619e3014374a34346ecb"));
                                    break;
                                case SPORT:
                                    bleWrite(HexUtil.hexStringToBytes("619e3014374a36346ccb"));
                                    break;
                                case COMFORT:
                                    bleWrite(HexUtil.hexStringToBytes("619e3014374a35346dcb"));
                                    break;
                            }
                        } else {
                            switch (_apiBLE.GetCurDriveMode()) {
                                case WALK:
                                    bleWrite(HexUtil.hexStringToBytes("619e3014374a36346ccb"));
                                    break;
                                case NORMAL:
                                    bleWrite(HexUtil.hexStringToBytes("619e3014374a34346ecb"));
                                    break;
                                case SPORT:
                                    bleWrite(HexUtil.hexStringToBytes("619e3014374a373463cb"));
                                    break;
                                case COMFORT:
                                    bleWrite(HexUtil.hexStringToBytes("619e3014374a35346dcb"));
                                    break;
                            }
                        }
                    }
                    break;
                case R.id.rl_eabs:
                    isSendData = true;
                    sendData = _apiBLE.OpenSetElectricBrakePower();
                    showEabsDialog(String.valueOf(_apiBLE.GetElectricBrakePower()));
                    break;
            }
            if (isSendData)
                bleWrite(ByteUtils.listToByte(sendData));
        }
    }

    /**
     * Set by each onClick case to say whether sendData should be written after the switch.
     */
    boolean isSendData;

    private void showEabsDialog(String power) {
        new SelectEabsDialog(this, _apiBLE, power, new SelectEabsDialog.SelectInfo() {
            @Override
            public void getSelectInfo(String info) {
                // The dialog's text is parsed into a Short. Text that is not a number throws here.
                // The value is kept in stEabs so that bleWriteEabs can rebuild the frame on
                // failure.
                stEabs = new Short(info);
                bleWriteEabs(ByteUtils.listToByte(_apiBLE.SetElectricBrakePower(stEabs)));
            }
        }).show();
    }

    private void bleConnect(String mac) {
        // Connection callbacks drive the UI: connecting text, failure text, then the
        // device-specific layout and the polling loop once connected.
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                notConnect.setText(R.string.connecting);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                notConnect.setText(R.string.not_fail);
                notConnect.setVisibility(View.VISIBLE);
                findViewById(R.id.connect).setVisibility(View.GONE);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The connected device replaces any earlier one. Its advertised name overrides the
                // intent's name for every later contains check.
                ES09OperationActivity.this.bleDevice = bleDevice;
                deviceName = bleDevice.getName();
                // Checks run in order and the first match wins. For example, a name containing
                // "ES09c" hides cruise control and shows non-zero start, and the later branches
                // are skipped.
                if (bleDevice.getName().contains("ES09c")) {
                    findViewById(R.id.ll_cruise_control).setVisibility(View.GONE);
                    findViewById(R.id.item3).setVisibility(View.GONE);
                    findViewById(R.id.ll_non_zero_start).setVisibility(View.VISIBLE);
                } else if (bleDevice.getName().contains("ES09d")) {
                    findViewById(R.id.ll_rl_eabs).setVisibility(View.GONE);
                    findViewById(R.id.ll_non_zero_start).setVisibility(View.VISIBLE);
                    findViewById(R.id.item3).setVisibility(View.GONE);
                } else if (bleDevice.getName().contains("Shell ES09e")) {
                    findViewById(R.id.ll_headlamp).setVisibility(View.GONE);
                    findViewById(R.id.ll_cruise_control1).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_cruise_control).setVisibility(View.GONE);
                    findViewById(R.id.ll_rl_eabs).setVisibility(View.GONE);
                } else if (bleDevice.getName().contains("ES09Ld")) {
                    findViewById(R.id.ll_rl_eabs).setVisibility(View.GONE);
                    findViewById(R.id.ll_cruise_control).setVisibility(View.GONE);
                } else if (bleDevice.getName().contains("ES09Lc")) {
                    findViewById(R.id.ll_cruise_control).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_cruise_control).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_non_zero_start).setVisibility(View.VISIBLE);
                }

                // The Ld and Lc variants use the lite image. Every other name uses the standard
                // image.
                if (bleDevice.getName().contains("ES09Ld") || bleDevice.getName().contains("ES09Lc")) {
                    findViewById(R.id.iv_car_image).setVisibility(View.GONE);
                    findViewById(R.id.iv_car_image_lite).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_car_image_lite).setVisibility(View.GONE);
                    findViewById(R.id.iv_car_image).setVisibility(View.VISIBLE);
                }
                notConnect.setVisibility(View.GONE);
                findViewById(R.id.connect).setVisibility(View.VISIBLE);
                // Right after connecting, the brake-power setting command is sent once, before
                // polling starts.
                sendData = _apiBLE.OpenSetElectricBrakePower();
                bleWrite(ByteUtils.listToByte(sendData));
                // Polling starts only here, so reads begin only after a successful connect.
                startTask();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Polling stops on any disconnect, so no writes go to a lost link.
                stopTask();
                // The UI resets only for disconnects the app did not start. Battery shows "--%"
                // and the banner becomes a tap-to-reconnect button that calls bleConnect with the
                // same MAC.
                if (!isActiveDisConnected) {
                    ivDumpEnergy.setBackgroundResource(R.drawable.icon_no_kwh);
                    batteryPercent = 0;
                    TextView tvDumpEnergy = findViewById(R.id.tv_dumpEnergy);
                    tvDumpEnergy.setText("--%");
                    notConnect.setText(R.string.anew_connected);
                    notConnect.setVisibility(View.VISIBLE);
                    findViewById(R.id.connect).setVisibility(View.GONE);
                    notConnect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bleConnect(mac);
                        }
                    });
                }
            }
        });

    }


    public void getBleNotify() {
        // Subscribes to the notify characteristic. bleGetStateWrite calls it after each successful
        // poll write, so the subscription is requested again every cycle.
        BleManager.getInstance().notify(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6E400003-B5A3-F393-E0A9-E50E24DCCA9E",
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        // 打开通知操作成功
                        Logger.d("--onNotifySuccess--");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        // 打开通知操作失败
                        Logger.d("--onNotifyFailure--" + exception.toString());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // 打开通知后，设备发过来的数据将在这里出现
                        Logger.d("--onCharacteristicChanged--" + data);
                        // The raw bytes are copied into a list because ReadDataParse takes a List
                        // of Byte. Parsing updates the shared API_BLE state that parseEs09State
                        // reads next.
                        ArrayList<Byte> bleData = new ArrayList<>();
                        bleData.addAll(ByteUtils.bytesToList(data));
                        _apiBLE.ReadDataParse(bleData);//数据接收后解析
                        parseEs09State();
                    }
                });
    }


    private void parseEs09State() {
        // Runs once per notification. Every value shown comes from API_BLE getters, which reflect
        // the frame just parsed.
        readNumber += 1;
        StringBuffer sb = new StringBuffer();

        //电子刹车
        sb.append(String.format("电子刹车:%s", _apiBLE.GetElectricBrakePower()))
                .append("\n");
        //-------------仪表字段---------------/
        int totalRunTime = _apiBLE.GetTotalRunTime();
        // Whole hours and the remaining whole minutes. For example, 7384 seconds gives h = 2 and m
        // = (7384 − 7200) / 60 = 3, shown as "2h3m".
        int h = totalRunTime / 3600;
        int m = (totalRunTime - h * 3600) / 60;
        Logger.e(sb.toString());
        // Formatting follows the default locale, so a comma decimal separator can appear. That
        // case is handled where the text is set.
        String speed = String.format("%.01f", _apiBLE.GetSpeed());
        TextView timeView = findViewById(R.id.timeView);
        timeView.setText(h + "h" + m + "m");
        // Each toggle tile shows bg_on or bg_off according to the matching flag. Both cruise tiles
        // follow the same flag.
        rlHeadlamp.setBackgroundResource(_apiBLE.IsLightOpen() ? bg_on : bg_off);
        rlLock.setBackgroundResource(_apiBLE.IsLockScooter() ? bg_on : bg_off);
        rlZero.setBackgroundResource(_apiBLE.IsZeroStartOpen() ? bg_on : bg_off);
        rlCruise.setBackgroundResource(_apiBLE.IsCruiseControlOpen() ? bg_on : bg_off);
        rlCruise1.setBackgroundResource(_apiBLE.IsCruiseControlOpen() ? bg_on : bg_off);
        // When this flag is true, speed and both mileages are passed through DataUtils.getMph and
        // labelled mph and mile. Otherwise the raw values are shown with km/h and km labels.
        if (_apiBLE.IsMetricSystem()) {
            String floatStr = String.format("%.01f", FloatValueUtil.FormatFloat(DataUtils.getMph(_apiBLE.GetSpeed())));
            // Comma separators are replaced with dots, so "12,5" is shown as "12.5".
            tvSpeed.setText(floatStr.contains(",") ? floatStr.replace(",", ".") : floatStr);
            TextView tvMileage = findViewById(R.id.tv_mileage);
            // Mileages are cut to whole numbers by the int cast, so 3.9 is shown as 3.
            tvMileage.setText((int) FloatValueUtil.FormatFloat(DataUtils.getMph(_apiBLE.GetCurrentRidingMileage())) + "");
            TextView tvTotalMileage = findViewById(R.id.tv_total_mileage);
            tvTotalMileage.setText((int) FloatValueUtil.FormatFloat(DataUtils.getMph(_apiBLE.GetTotalRidingMileage())) + "");

            tvUnit.setText("mph");
            TextView tvSpeedUnit = findViewById(R.id.tv_speed_unit);
            tvSpeedUnit.setText("mph");
            tvMileage = findViewById(R.id.tv_mileage_unit);
            tvMileage.setText("mile");
            tvTotalMileage = findViewById(R.id.tv_total_mileage_unit);
            tvTotalMileage.setText("mile");
        } else {
            tvSpeed.setText(speed.contains(",") ? speed.replace(",", ".") : speed);
            TextView tvMileage = findViewById(R.id.tv_mileage);
            tvMileage.setText((int) _apiBLE.GetCurrentRidingMileage() + "");
            TextView tvTotalMileage = findViewById(R.id.tv_total_mileage);
            tvTotalMileage.setText((int) _apiBLE.GetTotalRidingMileage() + "");

            tvUnit.setText("km/h");
            TextView tvSpeedUnit = findViewById(R.id.tv_speed_unit);
            tvSpeedUnit.setText("km/h");
            tvMileage = findViewById(R.id.tv_mileage_unit);
            tvMileage.setText("km");
            tvTotalMileage = findViewById(R.id.tv_total_mileage_unit);
            tvTotalMileage.setText("km");
        }
        // Modes outside these four cases leave the mode label unchanged.
        switch (_apiBLE.GetCurDriveMode()) {
            case COMFORT:
                TextView tvModeName = findViewById(R.id.tv_mode_name);
                tvModeName.setText(getResources().getString(R.string.comfort_model));
                break;
            case NORMAL:
                tvModeName = findViewById(R.id.tv_mode_name);
                tvModeName.setText(getResources().getString(R.string.normal_model));
                break;
            case SPORT:
                tvModeName = findViewById(R.id.tv_mode_name);
                tvModeName.setText(getResources().getString(R.string.sport_model));
                break;
            case WALK:
                tvModeName = findViewById(R.id.tv_mode_name);
                tvModeName.setText(getResources().getString(R.string.walk_model));
                break;
        }

        batteryPercent = _apiBLE.GetBatteryPercent();
        TextView tvPercent = findViewById(R.id.tv_dumpEnergy);
        tvPercent.setText(batteryPercent + "%");
        // The threshold is strict: 21% shows the adequate icon, while 20% and below show the low
        // icon.
        if (batteryPercent > 20) {
            ivDumpEnergy.setBackgroundResource(R.drawable.icon_electric_quantity_adequate);
        } else {
            ivDumpEnergy.setBackgroundResource(R.drawable.icon_electric_quantity_lack);
        }

        // Maps the device error code to a message. A code not listed here leaves errorInfo as it
        // was.
        switch (_apiBLE.GetErrCode()) {
            case 0x0A:
                errorInfo = getString(R.string.instrument_panel_communication_failed);
                break;
            case 0x0B:
                errorInfo = getString(R.string.motor_a_current_sensor_is_abnormal);
                break;
            case 0x0C:
                errorInfo = getString(R.string.motor_b_current_sensor_is_abnormal);
                break;
            case 0x0D:
                errorInfo = getString(R.string.motor_c_current_sensor_is_abnormal);
                break;
            case 0x0E:
                errorInfo = getString(R.string.throttle_hall_exception);
                break;
            case 0x0F:
                errorInfo = getString(R.string.brake_all_anomaly);
                break;
            case 0x10:
                errorInfo = getString(R.string.motor_hall_anomaly_1);
                break;
            case 0x11:
                errorInfo = getString(R.string.motor_hall_anomaly_2);
                break;
            case 0x12:
                errorInfo = getString(R.string.motor_hall_anomaly_3);
                break;
            case 0x15:
                errorInfo = getString(R.string.bms_communication_anomaly);
                break;
            case 0x16:
                errorInfo = getString(R.string.bms_password_error);
                break;
            case 0x17:
                errorInfo = getString(R.string.bms_number_exception);
                break;
            case 0x1C:
                errorInfo = getString(R.string.upper_bridge_mos_tube_fault);
                break;
            case 0x1D:
                errorInfo = getString(R.string.lower_bridge_mos_pipe_failure);
                break;
            case 0x21:
                errorInfo = getString(R.string.battery_temperature_anomaly);
                break;
            case 0x32:
                errorInfo = getString(R.string.bus_high_voltage);
                break;
            case 0x04:
                errorInfo = getString(R.string.short_trouble);
                break;
            case 0x35:
                errorInfo = getString(R.string.system_overload);
                break;
            case 0x36:
                errorInfo = getString(R.string.mos_phase_line_short_circuit);
                break;
            case 0x37:
                errorInfo = getString(R.string.controller_high_temperature_alarm);
                break;
        }
        // The fault dialog opens only for the first non-empty message, because isError then stays
        // true.
        if (errorInfo != null && !TextUtils.isEmpty(errorInfo) && !isError) {
            isError = true;
            CommonDialog faultDialog = DialogUtils.getFaultDialog(ES09OperationActivity.this, null);
            faultDialog.findViewById(R.id.tv_brake).setVisibility(View.VISIBLE);
            ((TextView) faultDialog.findViewById(R.id.tv_brake)).setText(errorInfo);
            faultDialog.show();
        }
        // A non-empty software version is taken as proof that the device is answering. Until it
        // arrives, each parse counts one failed attempt.
        if (!TextUtils.isEmpty(_apiBLE.GetSoftwareVer())) {
            // The binding steps repeat on every notification until the server check succeeds and
            // sets isBind.
            if (mode == FLAG_BINDING && !isBind) {
                // An empty or all-zero ID means it has not been read yet, so another read is
                // requested. An all-f ID leads to setDeviceID writing the MAC as the ID. Any other
                // ID goes to the server check.
                if (deviceID.equals("00000000000000") || TextUtils.isEmpty(deviceID)) {
                    getDeviceID();
                } else if (deviceID.equals("ffffffffffffffffffffffffffff")
                        || deviceID.equals("FFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {//把新车辆设定ID
                    setDeviceID();
                } else {
                    requestIsBindDevice();
                }
            }
        } else {
            // On the 31st parse without a software version, the screen shows a failure toast and
            // closes.
            getSoftwareVerCount++;
            if (getSoftwareVerCount > 30) {
                ToastUtils.showShort(getResources().getString(R.string.not_fail));
                finish();
            }
        }
    }

    /**
     * Counts parses that arrived without a software version. It is never reset.
     */
    int getSoftwareVerCount = 0;

    public void bleGetStateWrite(byte[] bytes) {
        // Used only for the polling frame. A failure is not retried here, and the next poll tick
        // sends a fresh frame.
        BleManager.getInstance().write(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                bytes,
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // Each successful poll write requests notifications again, so replies to
                        // that poll arrive through getBleNotify.
                        getBleNotify();
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                    }
                });
    }

    public void bleWrite(byte[] bytes) {
        // Command builders may return null. In that case nothing is sent.
        if (bytes == null) {
            return;
        }
        BleManager.getInstance().write(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                bytes,
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d("模式===" + HexUtil.formatHexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // A failed write is retried with the same frame, again each time it fails,
                        // until the link is gone (102).
                        if (exception.getCode() != 102) {
                            bleWrite(bytes);
                        }
                    }
                });
    }

    /**
     * Like bleWrite, but used for brake power. On failure the frame is rebuilt from stEabs instead
     * of reusing the old bytes.
     */
    public void bleWriteEabs(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        BleManager.getInstance().write(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                bytes,
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // A failed brake write is rebuilt from stEabs and resent, again on each
                        // failure until the link is gone (102).
                        if (exception.getCode() != 102) {
                            bleWriteEabs(ByteUtils.listToByte(_apiBLE.SetElectricBrakePower(stEabs)));
                        }
                    }
                });
    }


    private void startTask() {
        // Each run builds a new read-all frame, sends it, and then reposts itself. This creates a
        // loop every delay milliseconds that only stopTask ends.
        task = new Runnable() {
            @Override
            public void run() {
                sendReadAllData = _apiBLE.SendReadAllData();
                bleGetStateWrite(ByteUtils.listToByte(sendReadAllData));
                handler.postDelayed(this, delay);
            }
        };
        // The first poll runs one delay after connecting, not at once.
        handler.postDelayed(task, delay);
    }

    private void stopTask() {
        // Removes the pending post and clears task, so calling stopTask twice is harmless.
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }

    /**
     * Runs only when a MAC is known. It sends the MAC, a type id of "5", the model code "S9", the
     * device name and the ID text to the bind-check endpoint.
     */
    private void requestIsBindDevice() {//判断车辆是否被绑定
        if (mac != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bt", mac);
            jsonObject.put("btTypeId", "5");
            jsonObject.put("modelCode", "S9");
            jsonObject.put("carName", deviceName);
            jsonObject.put("sn", deviceID);
            RequestParams x3ParamsObject = HttpParamsUtils.getX3ParamsObject(Api.postIsBindDevice(),
                    jsonObject);
            x.http().post(x3ParamsObject, new XCallBack() {
                @Override
                public void onAfterSuccessOk(JSONObject jsonObject) {
                    // A true "data" field means another account already has this vehicle. False
                    // opens the bind screen with the MAC, the name and the ID text.
                    boolean bound = jsonObject.getBoolean("data");
                    if (bound) {
                        ToastUtils.showShort(getResources().getString(R.string.have_been_bound) + "DeviceId:" + deviceID);
                    } else {
                        if (!isBind) {
                            Intent intent = new Intent(ES09OperationActivity.this, BindDeviceActivity.class);
                            intent.putExtra("deviceMac", mac);
                            intent.putExtra("deviceName", deviceName);
                            intent.putExtra("data", deviceID);
                            startActivity(intent);
                        }
                    }
                    // Both outcomes mark the device as handled and close this screen. The bind
                    // screen opened above stays open.
                    isBind = true;
                    finish();
                }

                @Override
                public void onAfterSuccessErr(JSONObject jsonObject, String msg) {
                    // An error response also closes the screen, without setting isBind.
                    finish();
                }

                @Override
                public void onAfterFinished() {

                }
            });
        }
    }
}
