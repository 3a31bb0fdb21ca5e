/*
 * Runs a control screen for one BLE device chosen by MAC. After connecting, it polls every 200 ms,
 * parses each notification and redraws speed, mileage, battery, ride time, drive mode, lamp, lock,
 * brake level and faults. Taps, a brake slider and an upward swipe on the lock panel build
 * commands with the shared API_BLE instance and send them through bleWrite or bleWriteEabs. The
 * field sendData is shared by every sender, and a failed bleWrite resends it. Each poll tick
 * writes a request, renews the notify subscription and then parses the reply; polling stops when
 * the link drops.
 */
package com.calbenor.activity.car;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.app.mylibrary.API_BLE;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.dialog.CommonDialog;
import com.calbenor.dialog.DialogUtils;
import com.calbenor.fragment.ES14MenuFragment;
import com.calbenor.utils.ByteUtils;
import com.calbenor.utils.DataUtils;
import com.calbenor.utils.FloatValueUtil;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * One instance serves as both the screen and the click listener for every tab, gear, lamp, aura
 * and navigation view bound in initView, so onClick tells them apart only by view id.
 */
public class ES14OperationActivity extends FatherActivity implements View.OnClickListener {

    /**
     * Set only in onConnectSuccess. Every write and notify targets this field, and the null checks
     * in onClick and the slider listener treat null as not yet connected.
     */
    private BleDevice bleDevice;
    /**
     * Taken from the "data" intent extra and passed unchanged to the menu fragment's constructor.
     */
    private String id;
    private LinearLayout llHeadlamp;
    private LinearLayout llGear;
    private LinearLayout llEabs;
    private LinearLayout llAura;
    private ImageView ivBleIcon;
    private RelativeLayout rl;
    private RelativeLayout rlHeadlamp;
    private RelativeLayout rlCruise;
    private ImageView iv_gear;
    private TextView tvHeadlamp;
    private TextView tvGear;
    private TextView tvEabs;
    private TextView tvAura;
    private Button btOpenHeadlamp;
    private Button btCloseHeadlamp;
    private LinearLayout btLock;
    private LinearLayout llBgHeadlamp;
    private LinearLayout llBgGear;
    private LinearLayout llBgEabs;
    private LinearLayout llBgAura;
    private LinearLayout btAuraHeadlamp1;
    private LinearLayout btAuraHeadlamp2;
    private LinearLayout btAuraHeadlamp3;
    private LinearLayout btAuraHeadlamp4;
    private LinearLayout btAuraHeadlamp5;
    private LinearLayout btAuraHeadlamp6;
    private LinearLayout btAuraHeadlamp7;
    private LinearLayout btAuraHeadlamp8;
    private LinearLayout btAuraHeadlamp9;
    private LinearLayout btAuraHeadlamp10;

    /**
     * Poll request rebuilt by the timer task on every tick, just before it is written.
     */
    private ArrayList<Byte> sendReadAllData;
    /**
     * Count of status notifications parsed so far. The brake slider sends nothing until this
     * exceeds 8, so the first eight frames can never be followed by a slider write.
     */
    private long readNumber;
    /**
     * One static encoder and parser for the whole screen. Commands are built from it, incoming
     * frames are fed to ReadDataParse, and its getters are read right after each parse.
     */
    private static API_BLE _apiBLE = API_BLE.getInstance();
    /**
     * Last command built by any sender: clicks, lamp dialogs, delayed speed writes and status
     * parsing. A failed bleWrite resends whatever this holds at the moment of failure, not the
     * bytes that failed.
     */
    private ArrayList<Byte> sendData = null;
    private byte[] byLampEffect;
    private CommonDialog dialog;
    /**
     * Both lamp speed fields receive the same GetLightSpeed value and are only passed into the
     * lamp effect dialog.
     */
    private int lightSpeed;
    private int lamplightSpeed;
    /**
     * Battery level from the latest frame, shown as text and used directly as progress out of 100.
     */
    private short batteryPercent;
    /**
     * Message for the last recognised fault code; it is not cleared between frames.
     */
    private String errorInfo = null;

    /**
     * Poll period in milliseconds, used both for the first post and for every repost in startTask.
     */
    private int delay = 200;
    private Handler handler = new Handler();
    /**
     * Holds the self-reposting poll so onDisConnected can remove it with removeCallbacks.
     */
    private Runnable task;
    private TextView tvMileage;
    private TextView tvSpeed;
    private TextView tvUnit;
    private TextView tvTotalMileage;
    private TextView tvMotorPower;
    private ES14MenuFragment mMenuFragment;

    private FlowingDrawer mDrawerMenu;

    /**
     * Copy of the lock flag from the last frame; the swipe listener acts only while it is true.
     */
    private boolean isLockState;
    private String deviceName;
    /**
     * Set when the fault dialog is first shown; nothing in this class sets it back to false.
     */
    private boolean isError;
    /**
     * Brake value last chosen on the slider. The brake retry rebuilds its command from this field,
     * so it must stay set while a write is pending.
     */
    private Short stEabs;
    private float downX = 0, upX = 0;
    private float downY = 0, upY = 0;
    /**
     * Backgrounds for the selected tab (bg_on) and the unselected tabs (bg_off), applied by setBg.
     */
    private int bg_on = R.drawable.bg_side_color_000000;
    private int bg_off = R.drawable.bg_side_circle_999999;
    private ImageView ivBg;
    private ProgressBar pbKwhValue;
    private SeekBar sbNormal;
    /**
     * MAC from the intent, kept so a tap on the Bluetooth icon can reconnect to the same device.
     */
    private String mac;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_es14;
    }

    /**
     * Reuses a menu fragment already in the container and creates one only if none is there, so
     * reconnects do not add copies. The new fragment takes bleDevice, which is why
     * onConnectSuccess calls this after storing the device. Nothing is added when _apiBLE is null.
     */
    private void setMenu() {
        FragmentManager manager = getSupportFragmentManager();
        mMenuFragment = (ES14MenuFragment) manager.findFragmentById(R.id.id_container_menu);
        if (mMenuFragment == null) {
            if (_apiBLE != null) {
                mMenuFragment = new ES14MenuFragment(this, _apiBLE, bleDevice, id);
                manager.beginTransaction().add(R.id.id_container_menu, mMenuFragment).commit();
            }
        }
    }

    @Override
    protected void initValues() {
        setSystemStatusBarColor(R.color.color_FFFFFF, true);
    }

    /**
     * Reads the three intent extras, binds views and click listeners, installs the swipe and
     * slider handlers, and finally starts the connection.
     */
    @Override
    protected void initView() {
        mac = getIntent().getStringExtra("deviceMac");
        deviceName = getIntent().getStringExtra("deviceName");
        id = getIntent().getStringExtra("data");
        ((TextView) findViewById(R.id.tv_device_name)).setText(deviceName);
        ((TextView) findViewById(R.id.tv_timeView)).setText(getResources().getString(R.string.total_running_time));
        llHeadlamp = findViewById(R.id.ll_headlamp);
        llHeadlamp.setOnClickListener(this);
        mDrawerMenu = findViewById(R.id.layout_drawer);
        rlHeadlamp = findViewById(R.id.rl_headlamp);
        tvMileage = findViewById(R.id.tv_mileage);
        tvSpeed = findViewById(R.id.tv_speed);
        tvUnit = findViewById(R.id.tv_speed_unit);
        tvTotalMileage = findViewById(R.id.tv_total_mileage);
        tvMotorPower = findViewById(R.id.tv_motorPower);
        rlCruise = findViewById(R.id.rl_cruise);
        btLock = findViewById(R.id.bt_lock);
        btLock.setOnClickListener(this);
        llGear = findViewById(R.id.ll_gear);
        llGear.setOnClickListener(this);
        llEabs = findViewById(R.id.ll_eabs);
        llEabs.setOnClickListener(this);
        iv_gear = findViewById(R.id.iv_gear);
        ivBleIcon = findViewById(R.id.iv_ble_icon);
        llAura = findViewById(R.id.ll_aura);
        llAura.setOnClickListener(this);
        ivBleIcon.setOnClickListener(this);
        tvHeadlamp = findViewById(R.id.tv_headlamp);
        tvGear = findViewById(R.id.tv_gear);
        tvEabs = findViewById(R.id.tv_eabs);
        tvAura = findViewById(R.id.tv_aura);
        btOpenHeadlamp = findViewById(R.id.bt_open_headlamp);
        btCloseHeadlamp = findViewById(R.id.bt_close_headlamp);
        btOpenHeadlamp.setOnClickListener(this);
        btCloseHeadlamp.setOnClickListener(this);
        llBgGear = findViewById(R.id.ll_bg_gear);
        findViewById(R.id.bt_gear_walk).setOnClickListener(this);
        findViewById(R.id.bt_gear_eco).setOnClickListener(this);
        findViewById(R.id.bt_gear_d).setOnClickListener(this);
        findViewById(R.id.bt_gear_s).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        rl = findViewById(R.id.rl);
        llBgHeadlamp = findViewById(R.id.ll_bg_headlamp);
        llBgEabs = findViewById(R.id.ll_bg_eabs);
        llBgAura = findViewById(R.id.ll_bg_aura);
        pbKwhValue = findViewById(R.id.pb_kwh_value);
        // Battery percent is written straight into this bar, so a maximum of 100 makes the value
        // and the fill agree.
        pbKwhValue.setMax(100);
        sbNormal = findViewById(R.id.sb_normal);
        btAuraHeadlamp1 = findViewById(R.id.auraHeadlamp1);
        btAuraHeadlamp1.setOnClickListener(this);
        btAuraHeadlamp2 = findViewById(R.id.auraHeadlamp2);
        btAuraHeadlamp2.setOnClickListener(this);
        btAuraHeadlamp3 = findViewById(R.id.auraHeadlamp3);
        btAuraHeadlamp3.setOnClickListener(this);
        btAuraHeadlamp4 = findViewById(R.id.auraHeadlamp4);
        btAuraHeadlamp4.setOnClickListener(this);
        btAuraHeadlamp5 = findViewById(R.id.auraHeadlamp5);
        btAuraHeadlamp5.setOnClickListener(this);
        btAuraHeadlamp6 = findViewById(R.id.auraHeadlamp6);
        btAuraHeadlamp6.setOnClickListener(this);
        btAuraHeadlamp7 = findViewById(R.id.auraHeadlamp7);
        btAuraHeadlamp7.setOnClickListener(this);
        btAuraHeadlamp8 = findViewById(R.id.auraHeadlamp8);
        btAuraHeadlamp8.setOnClickListener(this);
        btAuraHeadlamp9 = findViewById(R.id.auraHeadlamp9);
        btAuraHeadlamp9.setOnClickListener(this);
        btAuraHeadlamp10 = findViewById(R.id.auraHeadlamp10);
        btAuraHeadlamp10.setOnClickListener(this);
        findViewById(R.id.bt_1).setOnClickListener(this);
        findViewById(R.id.bt_2).setOnClickListener(this);
        findViewById(R.id.bt_3).setOnClickListener(this);
        findViewById(R.id.bt_4).setOnClickListener(this);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        RelativeLayout rlLockSet = findViewById(R.id.rl_lockset);
        ivBg = findViewById(R.id.iv_bg);
        // The swipe handler reads isLockState, which parseEs14State refreshes on every frame, so
        // the gesture only works once a frame has reported the device locked.
        rlLockSet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isLockState) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Y grows downward, so a finger pressed at 400 and lifted at 320 gives 400
                        // − 320 = 80 > 50 and sends the lock toggle. A move of 50 px or less, or
                        // any downward move, sends nothing.
                        upX = event.getX();
                        upY = event.getY();
                        // swiping up on the lock screen toggles the lock
                        if (downY - upY > 50) {
                            sendData = _apiBLE.SwichLockState();
                            bleWrite(ByteUtils.listToByte(sendData));
                        }
                    }
                }
                // Returning true consumes every touch, locked or not, so the ACTION_UP that ends
                // the swipe keeps reaching this listener after ACTION_DOWN.
                return true;
            }
        });
        sbNormal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.d("onProgressChanged==" + seekBar.getProgress() + "---" + progress + "---" + fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Runs only when the user releases the thumb. The setProgress calls in parseEs14State
            // reach onProgressChanged but not this method, so syncing the slider from device data
            // never sends a write.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.d("onStopTrackingTouch==" + seekBar.getProgress());
                if (bleDevice != null && readNumber > 8) {
                    // ES14d has two levels, and its slider max is set to 1 on connect: 0 → 0x19c8
                    // and 1 → 0x2710. Other names have three: 0 → 0x0bb8, 1 → 0x1770 and 2 →
                    // 0x7530. A progress without a case leaves stEabs at its previous value.
                    if (bleDevice.getName().contains("ES14d")) {
                        switch (seekBar.getProgress()) {
                            case 0:
                                stEabs = 0x19c8;
                                break;
                            case 1:
                                stEabs = 0x2710;
                                break;
                        }
                    } else {
                        switch (seekBar.getProgress()) {
                            case 0:
                                stEabs = 0x0bb8;
                                break;
                            case 1:
                                stEabs = 0x1770;
                                break;
                            case 2:
                                stEabs = 0x7530;
                                break;
                        }
                    }
                    // Sent through bleWriteEabs, whose retry rebuilds from stEabs instead of
                    // sendData, so a click in between cannot replace a failed brake write.
                    // parseEs14State maps the device value back with the same constants, so change
                    // both places together.
                    bleWriteEabs(ByteUtils.listToByte(_apiBLE.SetElectricBrakePower(stEabs)));
                }
            }
        });
        // Connecting last ensures that ivBleIcon, sbNormal and the panels touched by the connect
        // callbacks are already bound.
        bleConnect(mac);
    }

    @Override
    protected void onDestroy() {
        // After the base class teardown, every BLE link held by the manager is dropped, not only
        // this screen's device.
        super.onDestroy();
        BleManager.getInstance().disconnectAllDevice();
    }

    /**
     * Each callback sets the icon background and its tag together. onClick reads the tag, not the
     * drawable, to decide whether a tap on the icon reconnects.
     */
    private void bleConnect(String mac) {
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                ivBleIcon.setBackgroundResource(R.drawable.icon_ble_not_connect);
                ivBleIcon.setTag(R.drawable.icon_ble_not_connect);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // On failure the screen takes the disconnected layout: the hint, controls and lock
                // button are shown, and the lock panel, lock swipe area and LED panel are hidden.
                ivBleIcon.setBackgroundResource(R.drawable.icon_ble_not_connect);
                ivBleIcon.setTag(R.drawable.icon_ble_not_connect);
                findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
                findViewById(R.id.rl).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_lock).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_lock).setVisibility(View.GONE);
                findViewById(R.id.rl_lockset).setVisibility(View.GONE);
                findViewById(R.id.ll_led).setVisibility(View.GONE);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
                // ES14d hides the aura tab, the walk gear and the moderate brake option and shows
                // the brake tab. A slider max of 1 matches its two brake levels.
                if (bleDevice.getName().contains("ES14d")) {
                    findViewById(R.id.ll_aura).setVisibility(View.GONE);
                    findViewById(R.id.bt_gear_walk).setVisibility(View.GONE);
                    findViewById(R.id.ll_eabs).setVisibility(View.VISIBLE);
                    findViewById(R.id.ebas_moderate).setVisibility(View.GONE);
                    sbNormal.setMax(1);
                }
                ivBleIcon.setBackgroundResource(R.drawable.icon_ble_connect);
                ivBleIcon.setTag(R.drawable.icon_ble_connect);
                // Stored before any write, because bleWrite, bleGetStateWrite and getBleNotify all
                // target this field.
                ES14OperationActivity.this.bleDevice = bleDevice;
                findViewById(R.id.tv_hint).setVisibility(View.GONE);
                // Sends OpenSetElectricBrakePower first, then starts the 200 ms poll, then
                // attaches the menu, which needs the stored device.
                sendData = _apiBLE.OpenSetElectricBrakePower();
                bleWrite(ByteUtils.listToByte(sendData));
                startTask();
                setMenu();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
                ivBleIcon.setBackgroundResource(R.drawable.icon_ble_not_connect);
                ivBleIcon.setTag(R.drawable.icon_ble_not_connect);
                findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
                // Stops the poll. On the next successful connect, startTask posts a fresh Runnable
                // and stores it in task again.
                handler.removeCallbacks(task);
                // Hides all four tab panels as well as the lock and LED views, so no tab content
                // shows until one is tapped again after reconnecting.
                llBgGear.setVisibility(View.GONE);
                llBgHeadlamp.setVisibility(View.GONE);
                llBgEabs.setVisibility(View.GONE);
                llBgAura.setVisibility(View.GONE);
                findViewById(R.id.rl).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_lock).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_lock).setVisibility(View.GONE);
                findViewById(R.id.rl_lockset).setVisibility(View.GONE);
                findViewById(R.id.ll_led).setVisibility(View.GONE);

            }
        });
    }

    @Override
    protected void doOperate() {
    }

    /**
     * Tab views only restyle the screen, while command views set sendData. The single bleWrite at
     * the end sends whatever was built, and dialog branches write again later from their
     * callbacks.
     */
    @Override
    public void onClick(View view) {
        // Cleared first so that views which build no command reach the final write with null
        // sendData instead of repeating the previous command.
        sendData = null;
        switch (view.getId()) {
            case R.id.iv_menu:
                mDrawerMenu.toggleMenu();
                break;
            case R.id.ll_headlamp:
                // Each tab case passes its own views first to setBg, setTextColor and setBgShow,
                // which treat the first argument as the selected one.
                setBg(llHeadlamp, llGear, llEabs, llAura);
                setTextColor(tvHeadlamp, tvGear, tvEabs, tvAura);
                setBgShow(llBgHeadlamp, llBgGear, llBgEabs, llBgAura);
                break;
            case R.id.bt_gear_walk:
                // ES14d has no walk gear, so the tap sends nothing there; other names send drive
                // mode 3.
                if (bleDevice != null && bleDevice.getName().contains("ES14d")) {
                    break;
                } else {
                    sendData = _apiBLE.SetDriverMode(3);
                }
                break;
            case R.id.ll_gear:
                setBg(llGear, llEabs, llAura, llHeadlamp);
                setTextColor(tvGear, tvEabs, tvAura, tvHeadlamp);
                setBgShow(llBgGear, llBgHeadlamp, llBgEabs, llBgAura);
                break;
            case R.id.ll_eabs:
                // Opening the brake tab also sends OpenSetElectricBrakePower, the same command
                // sent on connect and whenever a frame reports it as not open.
                sendData = _apiBLE.OpenSetElectricBrakePower();
                setBg(llEabs, llAura, llHeadlamp, llGear);
                setTextColor(tvEabs, tvAura, tvHeadlamp, tvGear);
                setBgShow(llBgEabs, llBgGear, llBgHeadlamp, llBgAura);
                break;
            case R.id.ll_aura:
                setBg(llAura, llHeadlamp, llGear, llEabs);
                setTextColor(tvAura, tvHeadlamp, tvGear, tvEabs);
                setBgShow(llBgAura, llBgHeadlamp, llBgGear, llBgEabs);
                break;
            // Both headlamp buttons send the same toggle. Which one looks active comes from
            // IsLightOpen on the next parsed frame, not from the button pressed.
            case R.id.bt_open_headlamp:
            case R.id.bt_close_headlamp:
                sendData = _apiBLE.SwichLightState();
                break;
            case R.id.bt_lock:
                sendData = _apiBLE.SwichLockState();
                break;
            // Gear buttons map to SetDriverMode arguments as S → 0, D → 1, eco → 2 and walk → 3.
            // The chosen gear is drawn only when GetCurDriveMode reports it in a later frame.
            case R.id.bt_gear_d:
                sendData = _apiBLE.SetDriverMode(1);
                break;
            case R.id.bt_gear_eco:
                sendData = _apiBLE.SetDriverMode(2);
                break;
            case R.id.bt_gear_s:
                sendData = _apiBLE.SetDriverMode(0);
                break;
            // For effects that open a dialog, the mode switch goes out at the end of onClick right
            // away. The dialog then sends a colour with SetLightColor and, through handlerSpeed
            // 500 ms later, a speed. Each effect pairs its own mode, colour and speed arguments
            // (1/12/14 here, then 4/21/25 and 3/17/19), and these must stay matched.
            case R.id.auraHeadlamp1:
                sendData = _apiBLE.SwitchLightMode(1);
                lightSpeed = _apiBLE.GetLightSpeed(14);
                lamplightSpeed = _apiBLE.GetLightSpeed(14);
                dialog = DialogUtils.getLampEffectDialog(this, true, lightSpeed, lamplightSpeed, new DialogUtils.SelectLampEffect() {
                    @Override
                    public void getSelectLampEffect(int r, int g, int b, boolean draw, int selectProgress) {
                        sendData = _apiBLE.SetLightColor(12, r, g, b);
                        bleWrite(ByteUtils.listToByte(sendData));
                        handlerSpeed(14, selectProgress);
                    }
                });
                dialog.show();
                break;
            case R.id.auraHeadlamp2:
                sendData = _apiBLE.SwitchLightMode(4);
                lightSpeed = _apiBLE.GetLightSpeed(25);
                lamplightSpeed = _apiBLE.GetLightSpeed(25);
                dialog = DialogUtils.getLampEffectDialog(this, true, lightSpeed, lamplightSpeed, new DialogUtils.SelectLampEffect() {
                    @Override
                    public void getSelectLampEffect(int r, int g, int b, boolean draw, int selectProgress) {
                        sendData = _apiBLE.SetLightColor(21, r, g, b);
                        bleWrite(ByteUtils.listToByte(sendData));
                        handlerSpeed(25, selectProgress);
                    }
                });
                dialog.show();
                break;
            case R.id.auraHeadlamp3:
                sendData = _apiBLE.SwitchLightMode(3);
                lightSpeed = _apiBLE.GetLightSpeed(19);
                lamplightSpeed = _apiBLE.GetLightSpeed(19);
                dialog = DialogUtils.getLampEffectDialog(this, true, lightSpeed, lamplightSpeed, new DialogUtils.SelectLampEffect() {
                    @Override
                    public void getSelectLampEffect(int r, int g, int b, boolean draw, int selectProgress) {
                        sendData = _apiBLE.SetLightColor(17, r, g, b);
                        bleWrite(ByteUtils.listToByte(sendData));
                        handlerSpeed(19, selectProgress);
                    }
                });
                dialog.show();
                break;
            // Effect 4 opens the dialog with speed disabled (false, 0, 0) and sends only a colour,
            // using 27, with no delayed speed write.
            case R.id.auraHeadlamp4:
                sendData = _apiBLE.SwitchLightMode(9);
                dialog = DialogUtils.getLampEffectDialog(this, false, 0, 0, new DialogUtils.SelectLampEffect() {
                    @Override
                    public void getSelectLampEffect(int r, int g, int b, boolean draw, int selectProgress) {
                        sendData = _apiBLE.SetLightColor(27, r, g, b);
                        bleWrite(ByteUtils.listToByte(sendData));
                    }
                });
                dialog.show();
                break;
            // Buttons 5 to 8 and 10 send only a mode switch. parseEs14State highlights the button
            // again from GetLightMode with the same pairs, for example button 7 ↔ mode 8 and
            // button 8 ↔ mode 7.
            case R.id.auraHeadlamp5:
                sendData = _apiBLE.SwitchLightMode(5);
                break;
            case R.id.auraHeadlamp6:
                sendData = _apiBLE.SwitchLightMode(6);
                break;
            case R.id.auraHeadlamp7:
                sendData = _apiBLE.SwitchLightMode(8);
                break;
            case R.id.auraHeadlamp8:
                sendData = _apiBLE.SwitchLightMode(7);
                break;
            case R.id.auraHeadlamp10:
                sendData = _apiBLE.SwitchLightMode(0);
                break;
            case R.id.iv_ble_icon:
                // A tap reconnects only when the tag shows the not-connected icon; otherwise a
                // toast appears and no connection is started.
                if (Integer.valueOf(R.drawable.icon_ble_not_connect).equals(ivBleIcon.getTag())) {
                    bleConnect(mac);
                } else {
                    ToastUtils.showShort(R.string.connect);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }

        // One write serves every branch; for null sendData, bleWrite sends nothing.
        bleWrite(ByteUtils.listToByte(sendData));
    }

    /**
     * Posts the speed write 500 ms after the colour write, on a new Handler bound to the calling
     * thread's Looper. It overwrites sendData, so a later failed bleWrite resends this speed
     * command.
     */
    private void handlerSpeed(int type, int selectProgress) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData = _apiBLE.SetLightSpeed(type, selectProgress);
                bleWrite(ByteUtils.listToByte(sendData));
            }
        }, 500);
    }

    /**
     * Subscribes to the notify characteristic on the same service the writes use. Each change is
     * copied into a list, given to ReadDataParse and drawn by parseEs14State. bleGetStateWrite
     * calls this after every successful poll write, so the subscription is requested again on
     * every tick.
     */
    public void getBleNotify() {
        BleManager.getInstance().notify(bleDevice, "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6E400003-B5A3-F393-E0A9-E50E24DCCA9E", new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Logger.d("--onNotifySuccess--");
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                Logger.d("--onNotifyFailure--" + exception.toString());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                Logger.d("--onCharacteristicChanged--" + data);
                ArrayList<Byte> list = new ArrayList<>();
                list.addAll(ByteUtils.bytesToList(data));
                _apiBLE.ReadDataParse(list);
                parseEs14State();
            }
        });
    }

    /**
     * Redraws the whole screen from the values parsed from the latest frame, in this order:
     * brake-open check, run time, power, lamp, lock, menu, speed and mileage, gear, brake slider,
     * battery, fault and aura. It also counts frames for the slider gate.
     */
    private void parseEs14State() {
        readNumber++;
        int brakePower = _apiBLE.GetElectricBrakePower();
        // While the device reports the brake setting as not open, OpenSetElectricBrakePower is
        // sent again on every frame.
        if (!_apiBLE.IsOpenSetElectricBrakePower()) {
            sendData = _apiBLE.OpenSetElectricBrakePower();
            bleWrite(ByteUtils.listToByte(sendData));
        }
        // Run time is split as seconds: 7384 gives 7384 / 3600 = 2 h and (7384 − 7200) / 60 = 3
        // min, shown as "2h3m". Leftover seconds are dropped.
        int totalRunTime = _apiBLE.GetTotalRunTime();
        int hour = (totalRunTime) / 3600;
        int minute = (totalRunTime - hour * 3600) / 60;
        Logger.e(new StringBuffer()
                .append(String.format("电子刹车:%s", brakePower))
                .append("\n").toString());
        // String.format uses the default locale, so 12.46 can come out as "12,5". The speed
        // display later swaps the comma for a dot.
        String speed = String.format("%.01f", _apiBLE.GetSpeed());

        ((TextView) findViewById(R.id.timeView)).setText(hour + "h" + minute + "m");
        // At zero speed the power shows "0.0". Otherwise "#.#" keeps at most one decimal, for
        // example 123.46 → "123.5" and 40.0 → "40", with a locale comma replaced by a dot.
        if (speed.equals("0.0") || speed.equals("0")) {
            ((TextView) findViewById(R.id.tv_motorPower)).setText("0.0");
        } else {

            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            String power = decimalFormat.format(_apiBLE.GetPower());
            if (power.contains(",")) {
                ((TextView) findViewById(R.id.tv_motorPower)).setText(power.replace(",", "."));
            } else {
                ((TextView) findViewById(R.id.tv_motorPower)).setText(power);
            }
        }

        if (_apiBLE.IsLightOpen()) {
            btOpenHeadlamp.setBackground(getResources().getDrawable(R.drawable.bg_circle_fd5240));
            btCloseHeadlamp.setBackground(getResources().getDrawable(R.drawable.bg_side_color_60999999));
        } else {
            btOpenHeadlamp.setBackground(getResources().getDrawable(R.drawable.bg_side_color_60999999));
            btCloseHeadlamp.setBackground(getResources().getDrawable(R.drawable.bg_circle_fd5240));
        }

        boolean lockState = _apiBLE.IsLockScooter();
        Logger.d("lockState--" + lockState);
        // When locked, the controls and lock button are hidden and the lock panel with the swipe
        // area is shown; when unlocked, the reverse.
        if (lockState) {
            isLockState = true;
            findViewById(R.id.rl).setVisibility(View.GONE);
            findViewById(R.id.bt_lock).setVisibility(View.GONE);
            findViewById(R.id.ll_lock).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_lockset).setVisibility(View.VISIBLE);
        } else {
            isLockState = false;
            findViewById(R.id.rl).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_lock).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_lock).setVisibility(View.GONE);
            findViewById(R.id.rl_lockset).setVisibility(View.GONE);
        }
        boolean zeroStart = _apiBLE.IsZeroStartOpen();
        boolean cruiseControl = _apiBLE.IsCruiseControlOpen();
        boolean metricSystem = _apiBLE.IsMetricSystem();
        String versionBLE = _apiBLE.GetVersionBLE();
        // The menu is null until setMenu has run after a successful connect, so early frames skip
        // this update.
        if (mMenuFragment != null) {
            mMenuFragment.upView(zeroStart,cruiseControl,metricSystem,versionBLE);
        }

        // When IsMetricSystem returns true, speed and both mileages pass through DataUtils.getMph
        // and are labelled mph and mile; otherwise the raw values are shown with km/h and km.
        // Mileages are cast to int, so 12.9 shows as 12.
        if (_apiBLE.IsMetricSystem()) {
            String mph = String.format("%.01f", FloatValueUtil.FormatFloat(DataUtils.getMph(_apiBLE.GetSpeed())));
            if (mph.contains(",")) {
                tvSpeed.setText(mph.replace(",", "."));
            } else {
                tvSpeed.setText(mph);
            }
            ((TextView) findViewById(R.id.tv_mileage)).setText((int) FloatValueUtil.FormatFloat(DataUtils.getMph(_apiBLE.GetCurrentRidingMileage())) + "");
            ((TextView) findViewById(R.id.tv_total_mileage)).setText((int) FloatValueUtil.FormatFloat(DataUtils.getMph(_apiBLE.GetTotalRidingMileage())) + "");
            tvUnit.setText("mph");
            ((TextView) findViewById(R.id.tv_speed_unit)).setText("mph");
            ((TextView) findViewById(R.id.tv_mileage_unit)).setText("mile");
            ((TextView) findViewById(R.id.tv_total_mileage_unit)).setText("mile");

        } else {
            if (speed.contains(",")) {
                tvSpeed.setText(speed.replace(",", "."));
            } else {
                tvSpeed.setText(speed);
            }
            ((TextView) findViewById(R.id.tv_mileage)).setText((int) _apiBLE.GetCurrentRidingMileage() + "");
            ((TextView) findViewById(R.id.tv_total_mileage)).setText((int) _apiBLE.GetTotalRidingMileage() + "");
            tvUnit.setText("km/h");
            ((TextView) findViewById(R.id.tv_speed_unit)).setText("km/h");
            ((TextView) findViewById(R.id.tv_mileage_unit)).setText("km");
            ((TextView) findViewById(R.id.tv_total_mileage_unit)).setText("km");
        }
        // ES14d and other names share the gear icons but use different panel backgrounds. Only the
        // non-ES14d branch handles WALK, and any mode without a case leaves the last images in
        // place.
        if (bleDevice.getName().contains("ES14d")) {
            switch (_apiBLE.GetCurDriveMode()) {
                case SPORT:
                    iv_gear.setBackgroundResource(R.drawable.icon_gear_s);
                    llBgGear.setBackgroundResource(R.drawable.es14_s);
                    break;
                case NORMAL:
                    iv_gear.setBackgroundResource(R.drawable.icon_gear_d);
                    llBgGear.setBackgroundResource(R.drawable.es14_d);
                    break;
                case COMFORT:
                    iv_gear.setBackgroundResource(R.drawable.icon_gear_eco);
                    llBgGear.setBackgroundResource(R.drawable.es14_eco);
                    break;
            }
        } else {
            switch (_apiBLE.GetCurDriveMode()) {
                case SPORT:
                    iv_gear.setBackgroundResource(R.drawable.icon_gear_s);
                    llBgGear.setBackgroundResource(R.drawable.icon_bg_gear_s);
                    break;
                case NORMAL:
                    iv_gear.setBackgroundResource(R.drawable.icon_gear_d);
                    llBgGear.setBackgroundResource(R.drawable.icon_bg_gear_d);
                    break;
                case COMFORT:
                    iv_gear.setBackgroundResource(R.drawable.icon_gear_eco);
                    llBgGear.setBackgroundResource(R.drawable.icon_gear_ecd);
                    break;
                case WALK:
                    iv_gear.setBackgroundResource(R.drawable.icon_walk);
                    llBgGear.setBackgroundResource(R.drawable.icon_bg_gear_walk);
                    break;
            }
        }
        // For ES14d the brake value is split at 0x1f40: its slider values 0x19c8 (below) and
        // 0x2710 (at or above) map back to 0 and 1. Other names need an exact match with one of
        // the three slider values; any other value leaves the slider unchanged.
        if (bleDevice.getName().contains("ES14d")) {
            if (_apiBLE.GetElectricBrakePower() < 0x1f40) {
                sbNormal.setProgress(0);
            } else {
                sbNormal.setProgress(1);
            }
        } else {
            switch (_apiBLE.GetElectricBrakePower()) {
                case 0x0bb8:
                    sbNormal.setProgress(0);
                    break;
                case 0x1770:
                    sbNormal.setProgress(1);
                    break;
                case 0x7530:
                    sbNormal.setProgress(2);
                    break;
            }
        }
        batteryPercent = _apiBLE.GetBatteryPercent();
        ((TextView) findViewById(R.id.tv_dumpEnergy)).setText(batteryPercent + "%");

        pbKwhValue.setProgress(batteryPercent);
        // Colour band by percent: below 20 takes the first drawable, 20 to 49 the second and 50
        // and up the default. For example, 35 takes the second.
        if (batteryPercent < 20) {
            pbKwhValue.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_df0516));
        } else if ((batteryPercent < 50) && (batteryPercent >= 20)) {
            pbKwhValue.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_fba61e));
        } else {
            pbKwhValue.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal));
        }
        // Codes are compared by value: 33, 50 and 4 are written in decimal and the rest in hex.
        // Any code without a case, including 0, leaves errorInfo unchanged.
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
            case 33:
                errorInfo = getString(R.string.battery_temperature_anomaly);
                break;
            case 0x1C:
                errorInfo = getString(R.string.upper_bridge_mos_tube_fault);
                break;
            case 0x1D:
                errorInfo = getString(R.string.lower_bridge_mos_pipe_failure);
                break;
            case 50:
                errorInfo = getString(R.string.bus_high_voltage);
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
            case 4:
                errorInfo = getString(R.string.short_trouble);
                break;

        }
        // the fault dialog is shown only once per screen
        if (errorInfo != null && !TextUtils.isEmpty(errorInfo) && !isError) {
            isError = true;
            // The message goes into the tv_brake view of the fault dialog layout, which is made
            // visible first.
            CommonDialog faultDialog = DialogUtils.getFaultDialog(this, null);
            faultDialog.findViewById(R.id.tv_brake).setVisibility(View.VISIBLE);
            ((TextView) faultDialog.findViewById(R.id.tv_brake)).setText(errorInfo);
            faultDialog.show();
        }

        // Highlights the aura button for the current light mode, using the reverse of the
        // button-to-mode pairs in onClick. Modes without a case, such as 2, leave the highlight
        // unchanged.
        switch (_apiBLE.GetLightMode()) {
            case 1:
                setAuraHeadlampBg(btAuraHeadlamp1, btAuraHeadlamp10, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9);
                break;
            case 3:
                setAuraHeadlampBg(btAuraHeadlamp3, btAuraHeadlamp10, btAuraHeadlamp2, btAuraHeadlamp1, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9);
                break;
            case 4:
                setAuraHeadlampBg(btAuraHeadlamp2, btAuraHeadlamp10, btAuraHeadlamp3, btAuraHeadlamp1, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9);
                break;
            case 5:
                setAuraHeadlampBg(btAuraHeadlamp5, btAuraHeadlamp10, btAuraHeadlamp3, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp4, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9);
                break;
            case 6:
                setAuraHeadlampBg(btAuraHeadlamp6, btAuraHeadlamp10, btAuraHeadlamp3, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9);
                break;
            case 7:
                setAuraHeadlampBg(btAuraHeadlamp8, btAuraHeadlamp10, btAuraHeadlamp3, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp7, btAuraHeadlamp6, btAuraHeadlamp9);
                break;
            case 8:
                setAuraHeadlampBg(btAuraHeadlamp7, btAuraHeadlamp10, btAuraHeadlamp3, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp8, btAuraHeadlamp6, btAuraHeadlamp9);
                break;
            case 9:
                setAuraHeadlampBg(btAuraHeadlamp4, btAuraHeadlamp10, btAuraHeadlamp3, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9);
                break;
            case 0:
                setAuraHeadlampBg(btAuraHeadlamp10, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9);
                break;
        }

    }

    /**
     * Poll writer: failures are ignored and the next tick simply writes again. Each success calls
     * getBleNotify, which leads to the parse of the reply.
     */
    public void bleGetStateWrite(byte[] bytes) {
        BleManager.getInstance().write(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                bytes,
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        getBleNotify();
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                    }
                });
    }

    /**
     * Null bytes are skipped. On failure, unless the link is gone (code 102), it writes sendData
     * again, which may be a newer command than the one that failed.
     */
    public void bleWrite(byte[] bytes) {
        if (bytes != null) {
            BleManager.getInstance().write(
                    bleDevice,
                    "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                    "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                    bytes,
                    false,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {

                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            if (exception.getCode() != 102) {
                                bleWrite(ByteUtils.listToByte(sendData));
                            }
                        }
                    });
        }
    }

    /**
     * Kept apart from bleWrite so that a failed brake write is resent as a brake write instead of
     * as whatever sendData holds after later clicks.
     */
    public void bleWriteEabs(byte[] bytes) {
        if (bytes != null) {
            BleManager.getInstance().write(
                    bleDevice,
                    "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                    "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                    bytes,
                    false,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            // A failed brake write is retried with the same stEabs while the link
                            // is there; code 102 means it is gone.
                            if (exception.getCode() != 102) {
                                bleWriteEabs(ByteUtils.listToByte(_apiBLE.SetElectricBrakePower(stEabs)));
                            }
                        }
                    });
        }
    }

    /**
     * Posts a Runnable that writes SendReadAllData and reposts itself after delay ms, so ticks run
     * at 200, 400, 600 ms and onward until removed. The field task holds it for removeCallbacks.
     */
    private void startTask() {
        handler.postDelayed(task = new Runnable() {
            @Override
            public void run() {
                sendReadAllData = _apiBLE.SendReadAllData();
                bleGetStateWrite(ByteUtils.listToByte(sendReadAllData));
                handler.postDelayed(this, delay);
            }
        }, delay);
    }

    /**
     * Gives the first tab bg_on and the other three bg_off; callers pass the tapped tab first.
     */
    private void setBg(View v1, View v2, View v3, View v4) {
        v1.setBackgroundResource(bg_on);
        v2.setBackgroundResource(bg_off);
        v3.setBackgroundResource(bg_off);
        v4.setBackgroundResource(bg_off);
    }

    /**
     * Same pattern for the tab labels: the first gets color_FFFFFF and the other three
     * color_666666.
     */
    private void setTextColor(TextView t1, TextView t2, TextView t3, TextView t4) {
        t1.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        t2.setTextColor(getResources().getColor(R.color.color_666666));
        t3.setTextColor(getResources().getColor(R.color.color_666666));
        t4.setTextColor(getResources().getColor(R.color.color_666666));
    }

    /**
     * Shows the first panel and hides the other three. The LED panel is shown only when the aura
     * panel is the one made visible.
     */
    private void setBgShow(View b1, View b2, View b3, View b4) {
        b1.setVisibility(View.VISIBLE);
        b2.setVisibility(View.GONE);
        b3.setVisibility(View.GONE);
        b4.setVisibility(View.GONE);
        if (b1 == llBgAura) {
            findViewById(R.id.ll_led).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_led).setVisibility(View.GONE);
        }
    }

    // highlights the first view and clears the rest
    private void setAuraHeadlampBg(View b1, View b2, View b3, View b4, View b5, View b6, View b7, View b8, View b9, View b10) {
        // All ten buttons must be passed each time, since any button left out keeps its previous
        // highlight.
        b1.setBackgroundResource(R.drawable.bg_side_color_80999999);
        b2.setBackgroundResource(R.color.transparent);
        b3.setBackgroundResource(R.color.transparent);
        b4.setBackgroundResource(R.color.transparent);
        b5.setBackgroundResource(R.color.transparent);
        b6.setBackgroundResource(R.color.transparent);
        b7.setBackgroundResource(R.color.transparent);
        b8.setBackgroundResource(R.color.transparent);
        b9.setBackgroundResource(R.color.transparent);
        b10.setBackgroundResource(R.color.transparent);
    }
}
