/*
 * Drives one Bluetooth LE scooter from a single screen: it connects by MAC address, turns each
 * notify frame into dashboard values, and turns taps into single-value commands. The device name
 * picks a model string that is passed to BleCommunicate and that chooses the image and the
 * power-button behaviour. After a successful connect, BleCommunicate sends parsed NotifyBean
 * frames to getNotifyData, which stores the latest frame, marks the link live and redraws through
 * refreshPage. Click handling reads that stored frame, so controls do nothing until the first
 * frame arrives. A shared Handler runs the ride timer and the delayed G1 start command, and
 * onDestroy clears both.
 */
package com.calbenor.activity.car;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.ble.scooter_qz.BleCommunicate;
import com.calbenor.ble.scooter_qz.CommandsScooter;
import com.calbenor.ble.scooter_qz.NotifyBean;
import com.calbenor.ble.scooter_qz.NotifyDataListener;
import com.calbenor.dialog.DialogUtils;
import com.calbenor.dialog.LockScreenCyclingDialog;
import com.calbenor.dialog.ScooterFunctionSelectDialog;
import com.calbenor.utils.DataUtils;
import com.calbenor.utils.FloatValueUtil;
import com.orhanobut.logger.Logger;

/**
 * Dashboard activity that acts as the click listener for every control and as the notify listener
 * for frames parsed by BleCommunicate.
 */
public class DeviceOperationActivity extends FatherActivity implements View.OnClickListener, NotifyDataListener {


    private TextView tvSpeed, tvDeviceName, notConnect, tvDumpEnergy;

    private RelativeLayout rlLock, rlHeadlamp, rlLearnMode, rlEndurance;

    private ImageView ivCarImage, ivCarOnOff, ivDumpEnergy;

    /**
     * Both stay null until onConnectSuccess, so every command path depends on a connect having
     * completed.
     */
    private BleDevice bleDevice;
    private BleCommunicate bleCommunicate;

    /**
     * isBleConnect is set true by each incoming frame and false on disconnect, failed connect or
     * power-off; isLearn and isEndurance hold the last toggled state; isG1 and isError are
     * one-shot latches used in refreshPage.
     */
    private boolean isBleConnect, isLearn, isEndurance, isG1, isError;
    /**
     * Model string chosen from the device name in initValues; it is compared in the power switch
     * and refreshPage and is handed to BleCommunicate.
     */
    private String mode;

    private TextView tvStartSpeed, tvLearnMode;

    /**
     * Background drawables shared by the toggle tiles: bgOn is used for an active state and bgOff
     * for an inactive one.
     */
    private int bgOn = R.drawable.bg_operating_on;
    private int bgOff = R.drawable.bg_operating_off;

    /**
     * Most recent frame; onClick reads it for the current lamp, lock and unit states before
     * sending the opposite value.
     */
    private NotifyBean notifyBean;

    /**
     * Ride-time counter in whole seconds, advanced by runTime only while running is true.
     */
    private int seconds = 0;

    private boolean running = false;

    /**
     * Created on the UI thread, so posted runnables can touch views directly.
     */
    private final Handler handler = new Handler();

    @Override
    protected void doOperate() {

    }

    /**
     * Uses tvDeviceName and ivCarImage, so it must run after initView has assigned them.
     */
    @Override
    protected void initValues() {
        setSystemStatusBarColor(R.color.color_FFFFFF, true);
        String mac = getIntent().getStringExtra("deviceMac");
        String name = getIntent().getStringExtra("deviceName");
        Logger.e("BleScan--mac--" + mac + "--name--" + name);

        // Names are matched by substring in this order; the G1 branch also accepts a second name
        // and hides the power-switch row, because only the M1 and M2 branches of that switch send
        // anything.
        if (name.contains("5TH WHEEL M1")) {
            mode = "5TH WHEEL M1";
            tvDeviceName.setText("5TH WHEEL M1");
            ivCarImage.setBackgroundResource(R.drawable.img_m1_ce);
        } else if (name.contains("5TH WHEEL M2")) {
            mode = "5TH WHEEL M2";
            tvDeviceName.setText("5TH WHEEL M2");
            ivCarImage.setBackgroundResource(R.drawable.m2);
        } else if (name.contains("Hi-G1") || name.contains("QINGZHOU")) {
            mode = "Hi-G1";
            tvDeviceName.setText("Hi-G1");
            ivCarImage.setBackgroundResource(R.drawable.g1_pro);
            findViewById(R.id.ll_device_switch).setVisibility(View.INVISIBLE);
        }

        // Connection starts only after mode is set, since onConnectSuccess passes mode to
        // BleCommunicate.
        bleConnect(mac);
    }

    @Override
    protected void initView() {
        tvSpeed = findViewById(R.id.tv_speed);
        rlLock = findViewById(R.id.rl_lock);
        rlHeadlamp = findViewById(R.id.rl_headlamp);
        ivDumpEnergy = findViewById(R.id.iv_dumpEnergy);
        ivCarImage = findViewById(R.id.iv_car_image);
        tvDeviceName = findViewById(R.id.tv_device_name);
        tvStartSpeed = findViewById(R.id.tv_start_speed);
        rlLearnMode = findViewById(R.id.rl_learn_mode);
        tvLearnMode = findViewById(R.id.tv_learn_mode);
        rlEndurance = findViewById(R.id.rl_endurance);
        notConnect = findViewById(R.id.not_connect);
        tvDumpEnergy = findViewById(R.id.tv_dumpEnergy);
        ivCarOnOff = findViewById(R.id.iv_car_on_off);

        // Each tile below routes to onClick; the power switch has its own listener because it must
        // work while the scooter is off.
        rlHeadlamp.setOnClickListener(this);
        rlLock.setOnClickListener(this);

        findViewById(R.id.iv_menu).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_unit).setOnClickListener(this);
        findViewById(R.id.rl_gear).setOnClickListener(this);
        findViewById(R.id.rl_eabs).setOnClickListener(this);
        findViewById(R.id.rl_luminance).setOnClickListener(this);
        findViewById(R.id.rl_start_speed).setOnClickListener(this);
        findViewById(R.id.rl_learn_mode).setOnClickListener(this);
        findViewById(R.id.rl_endurance).setOnClickListener(this);
        findViewById(R.id.rl_shutdown).setOnClickListener(this);
        findViewById(R.id.rl_auto_lock).setOnClickListener(this);
        findViewById(R.id.rl_cruise).setOnClickListener(this);
        findViewById(R.id.tv_lock_screen).setOnClickListener(this);

        findViewById(R.id.rl_device_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // M1 only sends 0xA1 with 0, and only when systemState is exactly 1. M2 sends 0
                // for any non-zero systemState and, once connected, 1 otherwise, setting
                // isBleConnect and running to match.
                switch (mode) {
                    case "5TH WHEEL M1":
                        //--Hi-M1产品部分--
                        if (notifyBean != null && (notifyBean.systemState == 1)) {
                            bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A1, 0, bleDevice);
                            isBleConnect = false;
                            running = false;
                            ivCarOnOff.setBackgroundResource(R.drawable.icon_shutdown);
                        }
                        break;
                    case "5TH WHEEL M2":
                        //--Hi-M2产品部分--
                        if (notifyBean != null && notifyBean.systemState != 0) {
                            bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A1, 0, bleDevice);
                            isBleConnect = false;
                            running = false;
                            ivCarOnOff.setBackgroundResource(R.drawable.icon_shutdown);
                        } else if (bleCommunicate != null) {
                            bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A1, 1, bleDevice);
                            isBleConnect = true;
                            running = true;
                            ivCarOnOff.setBackgroundResource(R.drawable.icon_luminosity);
                        }
                        break;
                }
                // Any branch that leaves the link marked down blanks the dashboard at once instead
                // of waiting for a disconnect callback.
                if (!isBleConnect) {
                    setNotConnectUI();
                }
            }
        });
    }

    /**
     * One dialog instance is reused for every selector; its type is changed before each show.
     */
    private ScooterFunctionSelectDialog selectDialog;

    /**
     * cmdValue is scratch space for the value being sent; value holds the latest position reported
     * by the select dialog.
     */
    private int cmdValue, startSpeed, value = 0;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Every tap, back included, is ignored until a frame has arrived and while the raw speed
        // is 3 or more; with the tenths scaling in refreshPage that is 0.3 on the display.
        if (notifyBean != null && notifyBean.currentSpeed < 3) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.rl_lock:
                    if (!isBleConnect) return;
                    // Bit 4 of malfunction is the lock flag: for malfunction 0x13, 0x13 & 0x10 is
                    // 0x10, shifted right by 4 gives 1, so 0 is sent to toggle it.
                    cmdValue = ((notifyBean.malfunction & 0x10) >> 4) & 0xff;
                    bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A2, cmdValue == 1 ? 0 : 1, bleDevice);
                    break;
                case R.id.rl_headlamp:
                    if (!isBleConnect) return;
                    // Sends the inverse of the lamp state last reported; the tile colour changes
                    // only when the next frame confirms it.
                    cmdValue = notifyBean.headlamp == 1 ? 0 : 1;
                    bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A3, cmdValue, bleDevice);
                    break;
                case R.id.rl_luminance:
                    if (!isBleConnect) return;
                    showSelectDialog(7);
                    break;
                case R.id.rl_learn_mode:
                    if (!isBleConnect) return;
                    //学习模式开关
                    isLearn = !isLearn;
                    if (!isLearn) {
                        cmdValue = 1;
                        rlLearnMode.setBackgroundResource(bgOn);
                    } else {
                        cmdValue = 0;
                        rlLearnMode.setBackgroundResource(bgOff);
                    }
                    bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_B3, cmdValue, bleDevice);
                    break;
                case R.id.rl_auto_lock:
                    //自动落锁开关
                    if (!isBleConnect) return;
                    showSelectDialog(10);
                    break;
                case R.id.rl_shutdown:
                    //自动关机开关
                    if (!isBleConnect) return;
                    showSelectDialog(9);
                    break;
                case R.id.rl_start_speed:
                    //启动速度
                    if (!isBleConnect) return;
                    showSelectDialog(8);
                    break;
                case R.id.tv_lock_screen:
                    //一键锁屏
                    if (bleCommunicate != null) {
                        // Only needs bleCommunicate, so it opens even while isBleConnect is false;
                        // the status bar turns black while it is shown.
                        LockScreenCyclingDialog dialog = new LockScreenCyclingDialog(this, bleCommunicate);
                        dialog.show();
                        setSystemStatusBarColor(R.color.color_000000, true);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                setSystemStatusBarColor(R.color.color_FFFFFF, true);
                                // Restores this activity as the notify listener so frames drive
                                // refreshPage again after the dialog closes.
                                bleCommunicate.setNotifyDataListener(DeviceOperationActivity.this);
                            }
                        });
                    }
                    break;
                case R.id.rl_unit:
                    //速度单位切换
                    if (!isBleConnect) return;
                    // Flips between 0 (km and km/h in refreshPage) and the other unit, based on
                    // the last frame.
                    cmdValue = notifyBean.mileageUnit == 1 ? 0 : 1;
                    bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_AB, cmdValue, bleDevice);
                    break;
                case R.id.rl_cruise:
                    //巡航速度
                    if (!isBleConnect) return;
                    showSelectDialog(11);
                    break;
                case R.id.rl_gear:
                    //档位设置
                    if (!isBleConnect) return;
                    showSelectDialog(5);
                    break;
                case R.id.rl_eabs:
                    //电子刹车开启
                    if (!isBleConnect) return;
                    showSelectDialog(6);
                    break;
                case R.id.rl_endurance:
                    //续航模式开关
                    if (!isBleConnect) return;
                    //续航模式开关
                    isEndurance = !isEndurance;
                    if (!isEndurance) {
                        cmdValue = 1;
                        rlEndurance.setBackgroundResource(bgOn);
                    } else {
                        cmdValue = 0;
                        rlEndurance.setBackgroundResource(bgOff);
                    }
                    bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_AC, cmdValue, bleDevice);
                    break;
            }
        }
    }

    /**
     * Maps a selector type (5 to 11) to one command, sending the chosen list position as its value
     * once the dialog is dismissed after a selection.
     */
    private void showSelectDialog(int operationType) {
        // The SelectInfo callback is bound only once, at creation, and writes into the shared
        // value field for every later type.
        if (selectDialog == null) {
            selectDialog = new ScooterFunctionSelectDialog(this, operationType,
                    new ScooterFunctionSelectDialog.SelectInfo() {
                        @Override
                        public void getSelectInfo(int position) {
                            value = position;
                        }
                    });
        }
        selectDialog.setType(operationType);
        selectDialog.show();
        // Replaced on every show, so the listener always captures the operationType of the current
        // request.
        selectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Logger.d("BleSelect--value：" + value);
                // isSelect is cleared here so a later dismiss without a new choice sends nothing.
                if (selectDialog.isSelect) {
                    selectDialog.isSelect = false;
                    switch (operationType) {
                        case 5:
                            bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A4, value, bleDevice);
                            break;
                        case 6:
                            bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A5, value, bleDevice);
                            break;
                        case 7:
                            bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_AA, value, bleDevice);
                            break;
                        case 8:
                            // startSpeed keeps a copy of the chosen start speed; the command still
                            // sends value itself.
                            startSpeed = value;
                            bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A7, value, bleDevice);
                            break;
                        case 9:
                            if (value != 0) {
                                if (value > 0) {
                                    bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A8, value, bleDevice);
                                }
                            }
                            break;
                        case 10:
                            //自动锁定
                            bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A9, value, bleDevice);
                            break;
                        case 11:
                            //巡航速度
                            bleCommunicate.scooterSendComBLe(CommandsScooter.M2_CMD_BLE_A6, value, bleDevice);
                            break;
                    }
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @SuppressWarnings("ConstantConditions")
    private void bleConnect(String mac) {
        // Callbacks from this connect drive the whole link lifecycle: status text, the command
        // helper and the running flag.
        BleManager.getInstance().connect(mac, new BleGattCallback() {

            @Override
            public void onStartConnect() {
                notConnect.setText(R.string.connecting);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                isBleConnect = false;
                running = false;
                notConnect.setText(R.string.not_fail);
                findViewById(R.id.connect).setVisibility(View.VISIBLE);
                findViewById(R.id.connect).setVisibility(View.GONE);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Stores the connected device in the activity field so clicks and dialogs target
                // it.
                DeviceOperationActivity.this.bleDevice = bleDevice;
                bleCommunicate = new BleCommunicate(mode, bleDevice);
                bleCommunicate.setNotifyDataListener(DeviceOperationActivity.this);
                // running starts the timer counting, while isBleConnect stays false until the
                // first notify frame arrives.
                running = true;
                runTime();

                //Hi-G1通信连接
                if (mode.equals("Hi-G1")) {
                    // For G1 the start command is sent once, 2000 ms after connecting; removing
                    // all Handler callbacks in onDestroy cancels it if the screen closes first.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            bleCommunicate.scooterSendComBLe(CommandsScooter.G1_CMD_BLE_A0, 1, bleDevice);
                        }
                    }, 2000);
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Drops both flags so the timer pauses and controls stop sending, then shows the
                // not-connected text and placeholder values.
                isBleConnect = false;
                running = false;
                notConnect.setVisibility(View.VISIBLE);
                findViewById(R.id.connect).setVisibility(View.GONE);
                setNotConnectUI();
            }
        });
    }


    @Override
    public void getNotifyData(NotifyBean bean) {
        // Each frame swaps the not-connected text for the connected view, so the UI follows the
        // link even after a manual power-off.
        notConnect.setVisibility(View.GONE);
        findViewById(R.id.connect).setVisibility(View.VISIBLE);
        this.notifyBean = bean;
        // Set on every frame, so it becomes true again after an M2 power-off whenever frames keep
        // coming.
        isBleConnect = true;
        refreshPage(bean);
    }

    @SuppressLint("SetTextI18n")
    private void refreshPage(NotifyBean bean) {
        // Lamp and lock tiles mirror the device state each frame rather than the last tap.
        rlHeadlamp.setBackgroundResource(bean.headlamp == 1 ? bgOn : bgOff);
        //锁车状态
        cmdValue = ((bean.malfunction & 0x10) >> 4) & 0xff;
        rlLock.setBackgroundResource(cmdValue == 1 ? bgOn : bgOff);

        if (bean.mileageUnit == 0) {
            ((TextView) findViewById(R.id.tv_unit)).setText("km/h");
            // Speed and distances arrive in tenths: a raw currentSpeed of 253 shows as 25.3 with
            // the km/h label.
            tvSpeed.setText(FloatValueUtil.FormatFloat(bean.currentSpeed * 0.1f) + "");
            ((TextView) findViewById(R.id.tv_speed_unit)).setText("km/h");
            ((TextView) findViewById(R.id.tv_mileage)).setText(FloatValueUtil.FormatFloat(bean.onceMileage * 0.1f) + "");
            ((TextView) findViewById(R.id.tv_mileage_unit)).setText("km");
            ((TextView) findViewById(R.id.tv_total_mileage)).setText(FloatValueUtil.FormatFloat(bean.sumMileage * 0.1f) + "");
            ((TextView) findViewById(R.id.tv_total_mileage_unit)).setText("km");
        } else {
            ((TextView) findViewById(R.id.tv_unit)).setText("mph");
            // Values are scaled by 0.1 first and then converted by DataUtils.getMph.
            tvSpeed.setText(FloatValueUtil.FormatFloat(DataUtils.getMph(bean.currentSpeed * 0.1f)) + "");
            ((TextView) findViewById(R.id.tv_speed_unit)).setText("mph");
            ((TextView) findViewById(R.id.tv_mileage)).setText(FloatValueUtil.FormatFloat(DataUtils.getMph(bean.onceMileage * 0.1f)) + "");
            ((TextView) findViewById(R.id.tv_mileage_unit)).setText("mile");
            ((TextView) findViewById(R.id.tv_total_mileage)).setText(FloatValueUtil.FormatFloat(DataUtils.getMph(bean.sumMileage * 0.1f)) + "");
            ((TextView) findViewById(R.id.tv_total_mileage_unit)).setText("mile");
        }
        tvDumpEnergy.setText(bean.surplusBattery + "%");
        // The icon switches to the low-battery image at 20 percent and below; 21 and above count
        // as adequate.
        if (bean.surplusBattery > 20) {
            ivDumpEnergy.setBackgroundResource(R.drawable.icon_electric_quantity_adequate);
        } else {
            ivDumpEnergy.setBackgroundResource(R.drawable.icon_electric_quantity_lack);
        }

        // isError latches so the fault dialog opens once per fault period; it resets only when a
        // frame reports no fault, and the next fault opens a new dialog.
        if (faultHint(bean)) {
            findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
            if (!isError) {
                isError = true;
                DialogUtils.getFaultDialog(this, bean).show();
            }
        } else {
            isError = false;
        }

        //骑行模式
        switch (bean.speedMode) {
            case 0:
                ((TextView) findViewById(R.id.tv_mode_name)).setText(R.string.economics_mode);
                break;
            case 1:
                ((TextView) findViewById(R.id.tv_mode_name)).setText(R.string.balance_mode);
                break;
            case 2:
                ((TextView) findViewById(R.id.tv_mode_name)).setText(R.string.exercise_mode);
                break;
            case 3:
                ((TextView) findViewById(R.id.tv_mode_name)).setText(R.string.walk_mode);
                break;
        }

        // For G1 a fixed frame is written once per activity, on the first frame with battery above
        // 0; isG1 prevents repeats.
        if (mode.equals("Hi-G1")) {
            if (bean.surplusBattery > 0 && !isG1) {
                isG1 = true;
                byte[] bytes = {(byte) 0xD6, 0x0D, (byte) 0xFC, 00, 00, 00, 00, 00, 00, 00, 00, 00, 0x09};
                bleCommunicate.bleWrite(bytes, bleDevice);
            }
        }
    }

    /**
     * True when any one of the five error flags equals exactly 1; checks stop at the first match.
     */
    private boolean faultHint(NotifyBean bean) {
        //刹车故障
        if (bean.brakeError == 1) {
            return true;
        }
        //电机控制器故障
        if (bean.mcuError == 1) {
            return true;
        }
        //电机故障
        if (bean.motorError == 1) {
            return true;
        }
        //通讯故障
        if (bean.communicationError == 1) {
            return true;
        }
        //方向机故障
        return bean.shiftersError == 1;
    }

    /**
     * Redraws the timer every second whether or not running is set; only the counter increment
     * depends on it.
     */
    private void runTime() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView timeView = findViewById(R.id.timeView);
                // For 3725 seconds this gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05;
                // hours wrap at 24.
                int hour = (seconds / 3600) % 24;
                int minute = ((seconds % 3600) / 60);
                int second = seconds % 60;
                timeView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                if (running) {
                    seconds++;
                }
                // Reposts itself, so the loop lasts until onDestroy removes all Handler callbacks.
                handler.postDelayed(this, 1000);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the timer loop and any pending G1 start command before dropping every BLE
        // connection.
        handler.removeCallbacksAndMessages(null);
        BleManager.getInstance().disconnectAllDevice();
        running = false;
        isBleConnect = false;
    }

    /**
     * Replaces live readings with placeholders and sets both lamp and lock tiles to bgOn.
     */
    @SuppressLint("SetTextI18n")
    private void setNotConnectUI() {
        ivDumpEnergy.setBackgroundResource(R.drawable.icon_no_kwh);
        tvDumpEnergy.setText("--%");
        tvSpeed.setText("0.0");
        rlHeadlamp.setBackgroundResource(bgOn);
        rlLock.setBackgroundResource(bgOn);
    }

    /**
     * Layout that holds every view ID looked up in initView and refreshPage.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_operation;
    }
}
