/*
 * Shows the live state of a Bluetooth LE vehicle and sends it control commands. initValues builds
 * a BleCommunicate, and events come back through the listener methods. onConnectSuccess stores
 * bleDevice, adapts the layout by device name and starts the ride timer. Each getNotifyData call
 * keeps the latest InvantiNotifyBean and redraws speed, battery, lock, lamp, gear and mileage from
 * it. Taps, the seek bar and the swipe handlers send byte payloads through
 * bleCommunicate.bleEditCommand, and they are gated by the shared notifyBean and isLockState
 * fields. The field handler carries the timer and the battery flicker until onDestroy clears it.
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

import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.ble.invanti.BleCommunicate;
import com.calbenor.ble.invanti.BleCommunicateListener;
import com.calbenor.ble.invanti.Commands;
import com.calbenor.ble.invanti.InvantiNotifyBean;
import com.calbenor.dialog.DialogUtils;
import com.calbenor.fragment.InvantiMenuFragment;
import com.calbenor.utils.DataUtils;
import com.calbenor.utils.FloatValueUtil;
import com.calbenor.utils.TimerUtils;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.orhanobut.logger.Logger;

/**
 * Implements View.OnClickListener for the controls registered in initView, and
 * BleCommunicateListener so the BleCommunicate built in initValues can call the connection and
 * notify methods below.
 */
public class InvantiOperationActivity extends FatherActivity implements View.OnClickListener, BleCommunicateListener {
    private ImageView headlight;
    private ImageView ivBg;
    private FlowingDrawer mDrawerMenu;
    /**
     * Period in milliseconds of the ride timer in startTask. It is also the delay before the first
     * tick, so the first count comes 900 ms after the timer starts.
     */
    private int delay = 900;
    private TextView tvMileage;
    private TextView tvTotalMileage;
    private TextView tvMotorPower;
    private RelativeLayout rlCruise;
    private LinearLayout btLock;
    private LinearLayout llGear;
    private LinearLayout llEabs;
    private ImageView iv_gear;
    private ImageView ivBleIcon;
    private LinearLayout llAura;
    private TextView tvHeadlamp;
    private TextView tvGear;
    private TextView tvEabs;
    private TextView tvAura;
    private LinearLayout llHeadlamp;
    private Button btOpenHeadlamp;
    private Button btCloseHeadlamp;
    private LinearLayout llBgGear;
    private Button bt_gear_walk;
    private Button bt_gear_eco;
    private Button bt_gear_d;
    private Button bt_gear_s;
    private RelativeLayout rl;
    private LinearLayout llBgHeadlamp;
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
    private ProgressBar pbKwhValue;
    private SeekBar sbNormal;
    /**
     * Last lamp payload sent under CMD_0x33, rebuilt on every send. Byte 2 is 0xff for effect
     * sends and 0x00 for the auraHeadlamp10 send. Byte 3 carries the effect code, and bytes 4 to 6
     * carry the three colour values.
     */
    private byte[] byLampEffect;
    /**
     * Which of aura buttons 1 to 4 opened the effect dialog, as 0 to 3. The dialog callback reads
     * it back when a choice is made and sends it as the effect byte.
     */
    private byte lampEffectTab;
    private InvantiMenuFragment mMenuFragment;
    /**
     * Set once setMenu has created and added the drawer menu fragment. Until then every
     * notification calls setMenu; afterwards the notification refreshes the existing fragment
     * instead.
     */
    private boolean initMenu;
    /**
     * Starts at 0 until an aura choice is sent. It becomes 1 after an effect send from
     * setAuraHeadlampBg and 2 after auraHeadlamp10. It picks the background image in
     * getNotifyData, and at 2 it stops lightStateInt from moving the aura highlight.
     */
    private int bgTab;
    private RelativeLayout rlHeadlamp;
    /**
     * Latest speed from the notify data. The ride timer only counts ticks while this is above
     * zero.
     */
    private float currentSpeed;
    private String deviceName;
    private String id;
    /**
     * Copied from notifyBean.lockState, where 1 sets it and 0 clears it. While true, onClick
     * ignores every tap and the two swipe handlers may send unlock.
     */
    private boolean isLockState; //锁车状态
    private ImageView iv_gearEs12, ivBattery1, ivBattery2, ivBattery3, ivBattery4, ivBattery5;
    /**
     * Count of notifications since the activity was created; nothing resets it. For ES12 names the
     * dot battery row stays untouched for the first ten notifications.
     */
    private int num;
    /**
     * Set by the first reading under 10 and cleared by any reading of 10 or more. It keeps
     * startFlicker from being posted twice in one low spell, and the flicker runnable only toggles
     * while it is set.
     */
    private boolean isStartFlicker;
    private String TAG = "ES11OperationActivity.class";
    private InvantiNotifyBean notifyBean;
    /**
     * Backgrounds that setBg gives to the selected tab (bg_on) and to the other three (bg_off).
     */
    private int bg_on = R.drawable.bg_side_color_000000;
    private int bg_off = R.drawable.bg_side_circle_999999;
    private String speedKM;
    private float downX = 0;
    private float upX = 0;
    private float downY = 0;
    private float upY = 0;
    /**
     * Null until onConnectSuccess assigns it. Every bleEditCommand call passes it, and
     * getNotifyData reads its name for the model checks.
     */
    private BleDevice bleDevice;
    private int testMode = 1;
    /**
     * Three-byte gear payloads for CMD_0x35. Going by the buttons that send them, the middle byte
     * is 0 for walk, 1 for eco, 2 for D and 3 for S.
     */
    byte[] CMD_DATA_0x35_1 = {(byte) 0x00, (byte) 0x01, (byte) 0x00};
    byte[] CMD_DATA_0x35_2 = {(byte) 0x00, (byte) 0x02, (byte) 0x00};
    byte[] CMD_DATA_0x35_3 = {(byte) 0x00, (byte) 0x03, (byte) 0x00};
    byte[] CMD_DATA_0x35_0 = {(byte) 0x00, (byte) 0x00, (byte) 0x00};
    /**
     * Payloads for CMD_0x38: bt_4 sends this all-zero one, and bt_3 sends the one below with 0x03
     * in its last two bytes.
     */
    byte[] CMD_DATA_CMD_0x38_0 = {(byte) 0x00, (byte) 0x00, (byte) 0x00};
    byte[] CMD_DATA_CMD_0x38_1 = {(byte) 0x00, (byte) 0x03, (byte) 0x03};
    /**
     * Address taken from the deviceMac extra. It is used for the reconnect from the Bluetooth icon
     * and for the retry after a failed notify.
     */
    private String mac;
    private BleCommunicate bleCommunicate;
    /**
     * Whether ivBattery1 is currently shown by the flicker. The runnable flips this each time it
     * toggles the view's visibility.
     */
    private boolean isVisible = true; //控制电量图标闪烁

    /**
     * Carries the ride timer and the battery flicker; onDestroy removes everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Ride timer ticks counted while moving. It is only ever incremented, so the count carries
     * over reconnects within this activity.
     */
    private int recordTime;
    /**
     * The runnables currently posted for the timer and the flicker. They are kept so a restart can
     * remove the old one before posting a new one.
     */
    private Runnable task;
    private Runnable flicker;

    /**
     * Reads the launch extras and creates the BleCommunicate for this device name and mac.
     * bleDevice stays null here and is only set later by onConnectSuccess.
     */
    @Override
    protected void initValues() {
        setSystemStatusBarColor(R.color.color_FFFFFF, true);
        mac = getIntent().getStringExtra("deviceMac");
        id = getIntent().getStringExtra("data");
        // mode is not declared in this class, so it is the inherited field. A value of 1 clears id
        // before setMenu hands id to the menu fragment.
        mode = getIntent().getIntExtra("model", -1);
        if (mode == 1) id = "";
        deviceName = getIntent().getStringExtra("deviceName");
        ((TextView) findViewById(R.id.tv_device_name)).setText(deviceName);
        // This activity implements BleCommunicateListener; the connect, disconnect and notify
        // methods further down are those listener callbacks.
        bleCommunicate = new BleCommunicate(this, this, deviceName, mac);
    }

    /**
     * Adds the drawer menu fragment only once notify data exists, because the fragment is built
     * from the current notifyBean, bleCommunicate, bleDevice, id and drawer. If the container
     * already holds a fragment, that fragment is reused and initMenu stays false, so getNotifyData
     * keeps calling here.
     */
    private void setMenu() {
        FragmentManager fm = getSupportFragmentManager();
        mMenuFragment = (InvantiMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        if (mMenuFragment == null && notifyBean != null) {
            mMenuFragment = new InvantiMenuFragment(this, notifyBean, bleCommunicate, bleDevice, id, mDrawerMenu);
            // commit schedules the add rather than running it at once, so later upView calls use
            // the mMenuFragment field instead of a new lookup.
            fm.beginTransaction().add(R.id.id_container_menu, mMenuFragment).commit();
            initMenu = true;
        }
    }

    /**
     * One layout serves every model. onConnectSuccess then hides or shows its parts according to
     * the device name.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_es11;
    }

    @Override
    protected void doOperate() {

    }

    /**
     * Binds the views and their listeners. Most controls route to onClick, while the seek bar, the
     * Bluetooth icon, the back arrow and the lock overlay each have their own listener.
     */
    @Override
    protected void initView() {
        llHeadlamp = findViewById(R.id.ll_headlamp);
        llHeadlamp.setOnClickListener(this);

        mDrawerMenu = findViewById(R.id.layout_drawer);
        // Finishing leads to onDestroy, which disconnects every device BleManager holds.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvantiOperationActivity.this.finish();
            }
        });
        rlHeadlamp = findViewById(R.id.rl_headlamp);
        tvMileage = findViewById(R.id.tv_mileage); //当前骑行的里程
        headlight = findViewById(R.id.headlight);
        tvTotalMileage = findViewById(R.id.tv_total_mileage); //骑行总里程

        tvMotorPower = findViewById(R.id.tv_motorPower); //电机的功率
        rlCruise = findViewById(R.id.rl_cruise);
        btLock = findViewById(R.id.bt_lock);
        btLock.setOnClickListener(this);
        llGear = findViewById(R.id.ll_gear);
        llGear.setOnClickListener(this);
        llEabs = findViewById(R.id.ll_eabs);
        llEabs.setOnClickListener(this);
        iv_gear = findViewById(R.id.iv_gear);//齿轮模式
        iv_gearEs12 = findViewById(R.id.iv_gear_es12);//齿轮模式
        ivBleIcon = findViewById(R.id.iv_ble_icon);//蓝牙连接状态图标
        llAura = findViewById(R.id.ll_aura);
        llAura.setOnClickListener(this);

        tvHeadlamp = findViewById(R.id.tv_headlamp);
        tvGear = findViewById(R.id.tv_gear);
        tvEabs = findViewById(R.id.tv_eabs);
        tvAura = findViewById(R.id.tv_aura);
        btOpenHeadlamp = findViewById(R.id.bt_open_headlamp);
        btCloseHeadlamp = findViewById(R.id.bt_close_headlamp);
        btOpenHeadlamp.setOnClickListener(this);
        btCloseHeadlamp.setOnClickListener(this);
        llBgGear = findViewById(R.id.ll_bg_gear);
        bt_gear_walk = findViewById(R.id.bt_gear_walk);
        bt_gear_walk.setOnClickListener(this);
        bt_gear_eco = findViewById(R.id.bt_gear_eco);
        bt_gear_eco.setOnClickListener(this);
        bt_gear_d = findViewById(R.id.bt_gear_d);
        bt_gear_d.setOnClickListener(this);
        bt_gear_s = findViewById(R.id.bt_gear_s);
        bt_gear_s.setOnClickListener(this);
        rl = findViewById(R.id.rl);
        llBgHeadlamp = findViewById(R.id.ll_bg_headlamp);
        llBgEabs = findViewById(R.id.ll_bg_eabs);
        llBgAura = findViewById(R.id.ll_bg_aura);
        pbKwhValue = findViewById(R.id.pb_kwh_value);
        // The battery percentage is set straight onto this bar, so a reading above 100 shows as
        // full.
        pbKwhValue.setMax(100);
        sbNormal = findViewById(R.id.sb_normal);
        btAuraHeadlamp1 = findViewById(R.id.auraHeadlamp1);
        btAuraHeadlamp2 = findViewById(R.id.auraHeadlamp2);
        btAuraHeadlamp3 = findViewById(R.id.auraHeadlamp3);
        btAuraHeadlamp4 = findViewById(R.id.auraHeadlamp4);
        btAuraHeadlamp5 = findViewById(R.id.auraHeadlamp5);
        btAuraHeadlamp6 = findViewById(R.id.auraHeadlamp6);
        btAuraHeadlamp7 = findViewById(R.id.auraHeadlamp7);
        btAuraHeadlamp8 = findViewById(R.id.auraHeadlamp8);
        btAuraHeadlamp9 = findViewById(R.id.auraHeadlamp9);
        btAuraHeadlamp10 = findViewById(R.id.auraHeadlamp10);
        btAuraHeadlamp1.setOnClickListener(this);
        btAuraHeadlamp2.setOnClickListener(this);
        btAuraHeadlamp3.setOnClickListener(this);
        btAuraHeadlamp4.setOnClickListener(this);
        btAuraHeadlamp5.setOnClickListener(this);
        btAuraHeadlamp6.setOnClickListener(this);
        btAuraHeadlamp7.setOnClickListener(this);
        btAuraHeadlamp8.setOnClickListener(this);
        btAuraHeadlamp9.setOnClickListener(this);
        btAuraHeadlamp10.setOnClickListener(this);
        findViewById(R.id.bt_1).setOnClickListener(this);
        findViewById(R.id.bt_2).setOnClickListener(this);
        findViewById(R.id.bt_3).setOnClickListener(this);
        findViewById(R.id.bt_4).setOnClickListener(this);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        RelativeLayout rlLockSet = findViewById(R.id.rl_lockset);
        ivBg = findViewById(R.id.iv_bg);
        ivBattery1 = findViewById(R.id.iv_battery_1);
        ivBattery2 = findViewById(R.id.iv_battery_2);
        ivBattery3 = findViewById(R.id.iv_battery_3);
        ivBattery4 = findViewById(R.id.iv_battery_4);
        ivBattery5 = findViewById(R.id.iv_battery_5);
        // Only a finished drag sends anything; onProgressChanged just logs. So the setProgress
        // call in getNotifyData never sends a command back.
        sbNormal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.d("onProgressChanged==" + seekBar.getProgress() + "---" + progress + "---" + fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Only ES12 and ES15 get setMax(2) in onConnectSuccess, so their bar runs 0..2 and
                // the position is shifted up by one before sending. Positions 0, 1 and 2 send X01,
                // X02 and X03, and X00 is never sent for those models. Other models send the
                // position unchanged. This reads bleDevice, which is assigned only in
                // onConnectSuccess; before that nothing is sent.
                if (bleDevice == null) return;
                if (bleDevice.getName().contains("ES12") || bleDevice.getName().contains("ES15"))
                    progress = seekBar.getProgress() + 1;
                Logger.d("onStopTrackingTouch==" + progress);
                // After any shift, a value above 3 matches no case and sends nothing.
                switch (progress) {
                    case 0:
                        bleCommunicate.bleEditCommand(Commands.CMD_DATA_X00, Commands.CMD_0x37, (byte) 2, bleDevice);
                        break;
                    case 1:
                        bleCommunicate.bleEditCommand(Commands.CMD_DATA_X01, Commands.CMD_0x37, (byte) 2, bleDevice);
                        break;
                    case 2:
                        bleCommunicate.bleEditCommand(Commands.CMD_DATA_X02, Commands.CMD_0x37, (byte) 2, bleDevice);
                        break;
                    case 3:
                        bleCommunicate.bleEditCommand(Commands.CMD_DATA_X03, Commands.CMD_0x37, (byte) 2, bleDevice);
                        break;
                }


            }
        });
        // The icon's view id doubles as a connection flag: the connection callbacks set it to one
        // of two drawable ids. A match with the not-connected drawable reconnects to mac; any
        // other id only shows the connected toast.
        ivBleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivBleIcon.getId() == R.drawable.icon_ble_not_connect) {
                    bleCommunicate.bleConnect(mac);
                } else {
                    ToastUtils.showShort(R.string.connect);
                }

            }
        });

        // Returns true for every event so the overlay consumes ACTION_DOWN and therefore receives
        // the matching ACTION_UP. Positions are only recorded while the vehicle is locked.
        rlLockSet.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isLockState) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    }


                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getX();
                        upY = event.getY();

                        // An upward swipe means the release is more than 50 pixels above the
                        // press. Down at y 400 and up at 320 gives 80 and sends unlock; up at 380
                        // gives 20 and sends nothing.
                        if (downY - upY > 50) {
                            //上滑：解锁
                            bleCommunicate.bleEditCommand(Commands.CMD_DATA_X00, Commands.CMD_0x32, (byte) 2, bleDevice);
                        }

                    }

                }
                return true;
            }
        });
    }

    /**
     * Ignores taps until the first notification arrives, after onDisConnected clears notifyBean,
     * and while locked. Tab views swap the highlighted tab and its panel. The other controls send
     * a payload under a command byte from Commands, each with (byte) 2 as the third argument.
     */
    @Override
    public void onClick(View view) {
        if (notifyBean == null) return;
        if (isLockState) {
            return;
        }
        switch (view.getId()) {
            // Opening the drawer also pushes the latest notify data into the menu fragment, if it
            // has been created.
            case R.id.iv_menu:
                mDrawerMenu.toggleMenu();
                if (mMenuFragment != null)
                    mMenuFragment.upView(notifyBean);
                break;
            case R.id.iv_ble_icon:
                if (ivBleIcon.getId() == R.drawable.icon_ble_not_connect) {
                    bleCommunicate.bleConnect(mac);
                } else {
                    ToastUtils.showShort(R.string.connect);
                }
                break;
            case R.id.ll_headlamp:
                // Each tab passes itself first. setBg, setTextColor and setBgShow highlight or
                // show only their first argument and dim or hide the other three.
                setBg(llHeadlamp, llGear, llEabs, llAura);
                setTextColor(tvHeadlamp, tvGear, tvEabs, tvAura);
                setBgShow(llBgHeadlamp, llBgGear, llBgEabs, llBgAura);
                break;
            case R.id.ll_gear:
                setBg(llGear, llEabs, llAura, llHeadlamp);
                setTextColor(tvGear, tvEabs, tvAura, tvHeadlamp);
                setBgShow(llBgGear, llBgHeadlamp, llBgEabs, llBgAura);

                break;
            case R.id.ll_eabs:
                setBg(llEabs, llAura, llHeadlamp, llGear);
                setTextColor(tvEabs, tvAura, tvHeadlamp, tvGear);
                setBgShow(llBgEabs, llBgGear, llBgHeadlamp, llBgAura);
                break;
            case R.id.ll_aura:
                setBg(llAura, llHeadlamp, llGear, llEabs);
                setTextColor(tvAura, tvHeadlamp, tvGear, tvEabs);
                setBgShow(llBgAura, llBgHeadlamp, llBgGear, llBgEabs);
                break;
            case R.id.bt_open_headlamp:
                //打开车灯
                byte[] openData = new byte[]{0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00};
                bleCommunicate.bleEditCommand(openData, Commands.CMD_0x33, (byte) 2, bleDevice);
                break;
            case R.id.bt_close_headlamp:
                byte[] closeData = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                bleCommunicate.bleEditCommand(closeData, Commands.CMD_0x33, (byte) 2, bleDevice); //关灯。
                break;
            // Gear buttons only send CMD_0x35. The gear icon changes later from
            // notifyBean.speedMode, not here.
            case R.id.bt_gear_walk:
                bleCommunicate.bleEditCommand(CMD_DATA_0x35_0, Commands.CMD_0x35, (byte) 2, bleDevice);
                break;
            case R.id.bt_gear_eco:
                bleCommunicate.bleEditCommand(CMD_DATA_0x35_1, Commands.CMD_0x35, (byte) 2, bleDevice);
                break;
            case R.id.bt_gear_d:
                bleCommunicate.bleEditCommand(CMD_DATA_0x35_2, Commands.CMD_0x35, (byte) 2, bleDevice);
                break;
            case R.id.bt_gear_s:
                bleCommunicate.bleEditCommand(CMD_DATA_0x35_3, Commands.CMD_0x35, (byte) 2, bleDevice);
                break;
            // Buttons 1 to 4 record their index and open the colour dialog. The send happens in
            // the dialog callback, with that index as the effect byte.
            case R.id.auraHeadlamp1:
                lampEffectTab = 0;
                LampEffectDialog();
                break;
            case R.id.auraHeadlamp2:
                lampEffectTab = 1;
                LampEffectDialog();

                break;
            case R.id.auraHeadlamp3:
                lampEffectTab = 2;
                LampEffectDialog();

                break;
            case R.id.auraHeadlamp4:
                lampEffectTab = 3;
                LampEffectDialog();

                break;
            // Buttons 5 to 9 send a fixed effect byte with zero colour. With isClick false,
            // setAuraHeadlampBg ignores its view arguments and only sends, so the highlight comes
            // from a later notification's lightStateInt.
            case R.id.auraHeadlamp5:
                setAuraHeadlampBg((byte) 0x0A, btAuraHeadlamp5, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp1, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10, 0, 0, 0, false);

                break;
            case R.id.auraHeadlamp6:
                setAuraHeadlampBg((byte) 0x0B, btAuraHeadlamp6, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp1, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10, 0, 0, 0, false);
                break;
            case R.id.auraHeadlamp7:
                setAuraHeadlampBg((byte) 0x0C, btAuraHeadlamp7, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp1, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10, 0, 0, 0, false);
                break;
            case R.id.auraHeadlamp8:
                setAuraHeadlampBg((byte) 0x0D, btAuraHeadlamp8, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp1, btAuraHeadlamp9, btAuraHeadlamp10, 0, 0, 0, false);

                break;
            case R.id.auraHeadlamp9:
                setAuraHeadlampBg((byte) 0x07, btAuraHeadlamp9, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp1, btAuraHeadlamp10, 0, 0, 0, false);

                break;
            // Passing isClick true only repaints: it sets bgTab to 2 and highlights the
            // btAuraHeadlamp10 field. The send happens right here, with byte 2 at 0x00 and byte 3
            // at 0, unlike the 0xff effect sends.
            case R.id.auraHeadlamp10:
                setAuraHeadlampBg((byte) 0x07, btAuraHeadlamp9, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp1, btAuraHeadlamp10, 0, 0, 0, true);
                byLampEffect = new byte[]{(byte) 0x00, (byte) 0x02, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
                byLampEffect[3] = 0;
                bleCommunicate.bleEditCommand(byLampEffect, Commands.CMD_0x33, (byte) 2, bleDevice);
                break;
            // X01 under CMD_0x32 locks. X00, which the swipe handlers also send, unlocks. The
            // layout switches only when notify data reports lockState.
            case R.id.bt_lock:
                if (!isLockState) {
                    bleCommunicate.bleEditCommand(Commands.CMD_DATA_X01, Commands.CMD_0x32, (byte) 2, bleDevice);
                } else {
                    bleCommunicate.bleEditCommand(Commands.CMD_DATA_X00, Commands.CMD_0x32, (byte) 2, bleDevice);
                }
                break;
            // bt_1 and bt_2 send X00 and X01 under CMD_0x3C. bt_3 and bt_4 send the CMD_0x38
            // payloads declared as fields.
            case R.id.bt_1:
                bleCommunicate.bleEditCommand(Commands.CMD_DATA_X00, Commands.CMD_0x3C, (byte) 2, bleDevice);
                break;
            case R.id.bt_2:
                bleCommunicate.bleEditCommand(Commands.CMD_DATA_X01, Commands.CMD_0x3C, (byte) 2, bleDevice);
                break;
            case R.id.bt_3:
                bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x38_1, Commands.CMD_0x38, (byte) 2, bleDevice);
                break;
            case R.id.bt_4:
                bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x38_0, Commands.CMD_0x38, (byte) 2, bleDevice);
                break;
        }

    }

    //开始闪动
    private void startFlicker() {
        // The runnable re-posts itself every 1000 ms whatever isStartFlicker is; ivBattery1 toggles
        // while the flag is set, and once more if it was left hidden. It runs on the field
        // handler, which onDestroy clears, and replaces the one an earlier start posted.
        handler.removeCallbacks(flicker);
        // Assigning flicker inside the post call keeps the field pointing at the live runnable,
        // which the next call's removeCallbacks depends on.
        handler.post(flicker = new Runnable() {
            @Override
            public void run() {
                if (isStartFlicker || !isVisible) {
                    ivBattery1.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
                    isVisible = !isVisible;
                }
                handler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Handles each notification and redraws the screen from it. It needs bleDevice from
     * onConnectSuccess, because it calls bleDevice.getName() for the model checks.
     */
    @Override
    public void getNotifyData(InvantiNotifyBean notifyBean) {
        // Stored first because onClick and the menu refresh read this field. currentSpeed is what
        // the ride timer checks.
        this.notifyBean = notifyBean;
        currentSpeed = notifyBean.currentSpeed;
        ((TextView) findViewById(R.id.tv_speed)).setText(String.format("%.2f", currentSpeed));
        tvMotorPower.setText(String.format("%.0f", notifyBean.motorPower));
        ((TextView) findViewById(R.id.tv_dumpEnergy)).setText(notifyBean.surplusBattery + "%");//电池剩余电量
        pbKwhValue.setProgress(notifyBean.surplusBattery);
        // Bar colour bands are below 20, 20 to 49, and 50 upward. A reading of 35 takes the fba61e
        // drawable.
        if (notifyBean.surplusBattery < 20) {
            pbKwhValue.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_df0516));
        } else if (notifyBean.surplusBattery < 50 && notifyBean.surplusBattery >= 20) {
            pbKwhValue.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_fba61e));
        } else {
            pbKwhValue.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal));
        }

        // num only grows. For ES12 names the dot row is left alone until the eleventh
        // notification; other models update it from the first.
        num = num + 1;
        if (bleDevice.getName().contains("ES12")) {
            // Dot bands, under 10: one f82e00 dot and flicker. 10 to 24: one fba61e dot. 25 to 39:
            // two. 40 to 54: three 279626 dots. 55 to 74: four. 75 and up: five. For example, 60
            // lights dots 1 to 4 and clears dot 5.
            if (num > 10) {
                //ES12的电池电量
                if (notifyBean.surplusBattery < 10) {
                    ivBattery1.setBackgroundResource(R.drawable.bg_circle_3dp_colorf82e00);
                    ivBattery2.setBackgroundResource(R.color.transparent);
                    ivBattery3.setBackgroundResource(R.color.transparent);
                    ivBattery4.setBackgroundResource(R.color.transparent);
                    ivBattery5.setBackgroundResource(R.color.transparent);
                    // Only the first reading under 10 starts the flicker; later low readings leave
                    // the running one alone.
                    if (!isStartFlicker) {
                        isStartFlicker = true;
                        startFlicker();
                    }
                } else if (notifyBean.surplusBattery >= 10 && notifyBean.surplusBattery < 25) {
                    //ES12的电池电量
                    isStartFlicker = false;
                    ivBattery1.setBackgroundResource(R.drawable.bg_circle_3dp_colorfba61e);
                    ivBattery2.setBackgroundResource(R.color.transparent);
                    ivBattery3.setBackgroundResource(R.color.transparent);
                    ivBattery4.setBackgroundResource(R.color.transparent);
                    ivBattery5.setBackgroundResource(R.color.transparent);
                } else if (notifyBean.surplusBattery >= 25 && notifyBean.surplusBattery < 40) {
                    //ES12的电池电量
                    isStartFlicker = false;
                    ivBattery1.setBackgroundResource(R.drawable.bg_circle_3dp_colorfba61e);
                    ivBattery2.setBackgroundResource(R.drawable.bg_circle_3dp_colorfba61e);
                    ivBattery3.setBackgroundResource(R.color.transparent);
                    ivBattery4.setBackgroundResource(R.color.transparent);
                    ivBattery5.setBackgroundResource(R.color.transparent);
                } else if (notifyBean.surplusBattery >= 40 && notifyBean.surplusBattery < 55) {
                    //ES12的电池电量
                    isStartFlicker = false;
                    ivBattery1.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery2.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery3.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery4.setBackgroundResource(R.color.transparent);
                    ivBattery5.setBackgroundResource(R.color.transparent);
                } else if (notifyBean.surplusBattery >= 55 && notifyBean.surplusBattery < 75) {
                    //ES12的电池电量
                    isStartFlicker = false;
                    ivBattery1.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery2.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery3.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery4.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery5.setBackgroundResource(R.color.transparent);
                } else {
                    //ES12的电池电量
                    isStartFlicker = false;
                    ivBattery1.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery2.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery3.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery4.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                    ivBattery5.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                }
            }
        } else {
            //其他车型的电池电量
            if (notifyBean.surplusBattery < 10) {
                // Same bands as the ES12 branch above, but applied from the very first
                // notification.
                ivBattery1.setBackgroundResource(R.drawable.bg_circle_3dp_colorf82e00);
                ivBattery2.setBackgroundResource(R.color.transparent);
                ivBattery3.setBackgroundResource(R.color.transparent);
                ivBattery4.setBackgroundResource(R.color.transparent);
                ivBattery5.setBackgroundResource(R.color.transparent);
                if (!isStartFlicker) {
                    isStartFlicker = true;
                    startFlicker();
                }
            } else if (notifyBean.surplusBattery >= 10 && notifyBean.surplusBattery < 25) {
                // Clearing isStartFlicker on any reading of 10 or more lets the flicker runnable
                // finish with the dot visible and then stop toggling.
                isStartFlicker = false;
                ivBattery1.setBackgroundResource(R.drawable.bg_circle_3dp_colorfba61e);
                ivBattery2.setBackgroundResource(R.color.transparent);
                ivBattery3.setBackgroundResource(R.color.transparent);
                ivBattery4.setBackgroundResource(R.color.transparent);
                ivBattery5.setBackgroundResource(R.color.transparent);
            } else if (notifyBean.surplusBattery >= 25 && notifyBean.surplusBattery < 40) {
                isStartFlicker = false;
                ivBattery1.setBackgroundResource(R.drawable.bg_circle_3dp_colorfba61e);
                ivBattery2.setBackgroundResource(R.drawable.bg_circle_3dp_colorfba61e);
                ivBattery3.setBackgroundResource(R.color.transparent);
                ivBattery4.setBackgroundResource(R.color.transparent);
                ivBattery5.setBackgroundResource(R.color.transparent);
            } else if (notifyBean.surplusBattery >= 40 && notifyBean.surplusBattery < 55) {
                isStartFlicker = false;
                ivBattery1.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery2.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery3.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery4.setBackgroundResource(R.color.transparent);
                ivBattery5.setBackgroundResource(R.color.transparent);
            } else if (notifyBean.surplusBattery >= 55 && notifyBean.surplusBattery < 75) {
                isStartFlicker = false;
                ivBattery1.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery2.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery3.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery4.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery5.setBackgroundResource(R.color.transparent);
            } else {
                isStartFlicker = false;
                ivBattery1.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery2.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery3.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery4.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
                ivBattery5.setBackgroundResource(R.drawable.bg_circle_20dp_color279626);
            }
        }


        // Only 1 and 0 change the two buttons; any other value keeps their previous colours.
        switch (notifyBean.headlamp) { //车灯是否打开
            case 1:
                btOpenHeadlamp.setBackground(getResources().getDrawable(R.drawable.bg_circle_fd5240));
                btCloseHeadlamp.setBackground(getResources().getDrawable(R.drawable.bg_side_color_60999999));
                break;
            case 0:
                btOpenHeadlamp.setBackground(getResources().getDrawable(R.drawable.bg_side_color_60999999));
                btCloseHeadlamp.setBackground(getResources().getDrawable(R.drawable.bg_circle_fd5240));  //红色的背景
                break;
        }
        // Lock state drives both the layout and isLockState. A value other than 1 or 0 leaves both
        // unchanged.
        switch (this.notifyBean.lockState) { //锁车状态
            case 1: //锁车
                isLockState = true;
                findViewById(R.id.rl).setVisibility(View.GONE);
                findViewById(R.id.bt_lock).setVisibility(View.GONE);
                findViewById(R.id.ll_lock).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_lockset).setVisibility(View.VISIBLE);
                break;
            case 0: //开锁
                isLockState = false;
                findViewById(R.id.rl).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_lock).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_lock).setVisibility(View.GONE);
                findViewById(R.id.rl_lockset).setVisibility(View.GONE);
                break;
        }


        // onceMileage arrives in tenths, so 123 shows as 12.3. In metric mode sumMileage is shown
        // as delivered.
        float onceMileageValue = notifyBean.onceMileage / 10f;
        // mileageUnit 0 selects km labels. Any other value switches to mile labels and runs the
        // values through DataUtils.getMph and FloatValueUtil.FormatFloat.
        if (notifyBean.mileageUnit == 0) {
            //公制：km/h   km    km
            ((TextView) findViewById(R.id.tv_speed_unit)).setText("km/h");
            ((TextView) findViewById(R.id.tv_mileage_unit)).setText("km");
            ((TextView) findViewById(R.id.tv_total_mileage_unit)).setText("km");
            tvMileage.setText(onceMileageValue + ""); //当前里程
            tvTotalMileage.setText(notifyBean.sumMileage + "");//骑行总里程

        } else {
            ((TextView) findViewById(R.id.tv_speed_unit)).setText("mph");
            ((TextView) findViewById(R.id.tv_mileage_unit)).setText("mile");
            ((TextView) findViewById(R.id.tv_total_mileage_unit)).setText("mile");
            tvMileage.setText(FloatValueUtil.FormatFloat(DataUtils.getMph(onceMileageValue)) + ""); //当前里程
            // The int cast drops the fraction of the converted total.
            tvTotalMileage.setText((int) FloatValueUtil.FormatFloat(DataUtils.getMph(notifyBean.sumMileage)) + "");//骑行总里程信息
            ((TextView) findViewById(R.id.tv_speed)).setText(String.format("%.02f", FloatValueUtil.FormatFloat(DataUtils.getMph(currentSpeed))));

        }
        // SeekBar clamps progress to its max, so with max 2 on ES12 and ES15 a value of 3 shows at
        // the end. setProgress does not call onStopTrackingTouch, so nothing is sent.
        sbNormal.setProgress(notifyBean.abs);
        //ES12的功能
        if (bleDevice.getName().contains("ES12")) {
            // ES12 shows the headlight overlay only while headlamp is 1.
            if (notifyBean.headlamp == 1) {
                headlight.setBackgroundResource(R.drawable.headlight);
            } else {
                headlight.setBackgroundResource(R.color.transparent);
            }


            // speedMode 1 to 4 pick the S, walk, eco and D images for both the gear icon and the
            // gear panel. Any other value keeps the last images.
            switch (notifyBean.speedMode) {
                case 1:
                    iv_gearEs12.setBackgroundResource(R.drawable.icon_gear_s_es12);
                    llBgGear.setBackgroundResource(R.drawable.icon_bg_gear_s_es12);
                    break;
                case 2:
                    iv_gearEs12.setBackgroundResource(R.drawable.icon_buxing_es12);
                    llBgGear.setBackgroundResource(R.drawable.icon_bg_gear_walk_es12);
                    break;
                case 3:
                    iv_gearEs12.setBackgroundResource(R.drawable.icon_gear_eco_es12);
                    llBgGear.setBackgroundResource(R.drawable.icon_gear_ecd_es12);
                    break;
                case 4:
                    iv_gearEs12.setBackgroundResource(R.drawable.icon_gear_d_es12);
                    llBgGear.setBackgroundResource(R.drawable.icon_bg_gear_d_es12);
                    break;
            }
        } else {
            //其他车型的功能
            switch (notifyBean.speedMode) {
                case 1:
                    iv_gear.setBackgroundResource(R.drawable.icon_gear_s);
                    llBgGear.setBackgroundResource(R.drawable.icon_bg_gear_s);
                    break;
                case 2:
                    iv_gear.setBackgroundResource(R.drawable.icon_walk);
                    llBgGear.setBackgroundResource(R.drawable.icon_bg_gear_walk);
                    break;
                case 3:
                    iv_gear.setBackgroundResource(R.drawable.icon_gear_eco);
                    llBgGear.setBackgroundResource(R.drawable.icon_gear_ecd);
                    break;
                case 4:
                    iv_gear.setBackgroundResource(R.drawable.icon_gear_d);
                    llBgGear.setBackgroundResource(R.drawable.icon_bg_gear_d);
                    break;
            }
        }

        // The first notification sets the drawer's touch mode to 1 and builds the menu; later ones
        // refresh it. The else branch runs only after setMenu has created the fragment.
        if (!initMenu && notifyBean != null) {
            mDrawerMenu.setTouchMode(1);
            setMenu();
        } else {
            mMenuFragment.upView(this.notifyBean);
        }

        //背景图片的刷新
        if (notifyBean.headlamp == 1 && bgTab == 1) {
            //开灯
            ivBg.setBackgroundResource(R.drawable.es11_bg_1); //开灯的背景图
        } else if (notifyBean.headlamp == 0 && bgTab == 1) {
            //关灯
            ivBg.setBackgroundResource(R.drawable.bg_es11_2);
        } else if (notifyBean.headlamp == 1 && bgTab == 2) {
            //开灯
            ivBg.setBackgroundResource(R.drawable.bg_es11_3);
        } else if (bgTab == 2 && notifyBean.headlamp == 0) {
            //关灯
            ivBg.setBackgroundResource(R.drawable.image_es11_4);
        }


        // bgTab 2, set by auraHeadlamp10, freezes the aura highlight. Otherwise lightStateInt 1 to
        // 8 highlights aura button 1 to 8, and other values leave it as is. The image block above
        // matches nothing while bgTab is 0, so ivBg keeps the image onConnectSuccess set.
        if (bgTab != 2) {
            switch (notifyBean.lightStateInt) {
                case 1:
                    setAuraHeadlampBg(btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10);
                    break;
                case 2:
                    setAuraHeadlampBg(btAuraHeadlamp2, btAuraHeadlamp1, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10);
                    break;
                case 3:
                    setAuraHeadlampBg(btAuraHeadlamp3, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10);
                    break;
                case 4:
                    setAuraHeadlampBg(btAuraHeadlamp4, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10);
                    break;
                case 5:
                    setAuraHeadlampBg(btAuraHeadlamp5, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10);
                    break;
                case 6:
                    setAuraHeadlampBg(btAuraHeadlamp6, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10);
                    break;
                case 7:
                    setAuraHeadlampBg(btAuraHeadlamp7, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10);
                    break;
                case 8:
                    setAuraHeadlampBg(btAuraHeadlamp8, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp9, btAuraHeadlamp10);
                    break;
            }
        }
        // A non-empty userCarName from the vehicle replaces the intent's deviceName; an empty or
        // null name falls back to deviceName.
        if (!TextUtils.isEmpty(notifyBean.userCarName)) {
            ((TextView) findViewById(R.id.tv_device_name)).setText(notifyBean.userCarName);
        } else {
            ((TextView) findViewById(R.id.tv_device_name)).setText(deviceName);
        }


    }

    /**
     * Marks the icon as not connected in both places: its image and the id the icon's click
     * handler checks.
     */
    @Override
    public void onStartConnect() {
        ivBleIcon.setBackgroundResource(R.drawable.icon_ble_not_connect);
        ivBleIcon.setId(R.drawable.icon_ble_not_connect);
    }

    /**
     * Restores the unlocked layout, shows the hint and hides the LED row. notifyBean is left as
     * is, so onClick still handles taps if a notification arrived earlier.
     */
    @Override
    public void onConnectFail() {
        ivBleIcon.setBackgroundResource(R.drawable.icon_ble_not_connect);
        ivBleIcon.setId(R.drawable.icon_ble_not_connect);
        findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
        findViewById(R.id.rl).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_lock).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_lock).setVisibility(View.GONE);
        findViewById(R.id.rl_lockset).setVisibility(View.GONE);
        findViewById(R.id.ll_led).setVisibility(View.GONE);
    }

    /**
     * Adapts the layout by device-name substring, tested in the order ES12, ES11, ES15, ES16, so
     * the first match wins. It then marks the icon connected, stores bleDevice and starts the
     * timer. A null name skips all of this and leaves bleDevice unset.
     */
    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        if (bleDevice.getName() != null) {
            if (bleDevice.getName().contains("ES12")) {
                sbNormal.setMax(2);
                findViewById(R.id.ll_show_abs_close).setVisibility(View.GONE);
                findViewById(R.id.ll_close_abs).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_battery_horizontal).setVisibility(View.VISIBLE); //水平排布的电池电量
                findViewById(R.id.rl_ll_battery).setVisibility(View.GONE);
                findViewById(R.id.ll_aura).setVisibility(View.GONE);
                findViewById(R.id.ll_motorPower).setVisibility(View.GONE);
                ivBg.setBackgroundResource(R.drawable.image_es12);
            } else if (bleDevice.getName().contains("ES11")) {
                findViewById(R.id.ll_battery_horizontal).setVisibility(View.GONE);
                findViewById(R.id.rl_ll_battery).setVisibility(View.VISIBLE);
                ivBg.setBackgroundResource(R.drawable.image_es11_4);
            } else if (bleDevice.getName().contains("ES15")) {
                findViewById(R.id.ll_battery_horizontal).setVisibility(View.GONE);
                findViewById(R.id.rl_ll_battery).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_aura).setVisibility(View.GONE);
                sbNormal.setMax(2);
                findViewById(R.id.ll_show_abs_close).setVisibility(View.GONE);
                findViewById(R.id.ll_close_abs).setVisibility(View.VISIBLE);
            } else if (bleDevice.getName().contains("ES16")) {
                findViewById(R.id.ll_battery_horizontal).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_ll_battery).setVisibility(View.GONE);
                findViewById(R.id.ll_aura).setVisibility(View.GONE);
                findViewById(R.id.ll_eabs).setVisibility(View.GONE);  //隐藏ABS

                findViewById(R.id.ll_motorPower).setVisibility(View.GONE);
                ivBg.setBackgroundResource(R.drawable.es16_img);
            }

            ivBleIcon.setBackgroundResource(R.drawable.icon_ble_connect);
            ivBleIcon.setId(R.drawable.icon_ble_connect);
            // The only place bleDevice is assigned; the sends and getNotifyData depend on it.
            this.bleDevice = bleDevice;

            findViewById(R.id.tv_hint).setVisibility(View.GONE);   //对应中间的提示内容
            // Every model except ES11 requests an MTU of 247. That request starts an asynchronous
            // exchange, and the sleep then blocks the callback's thread for 1000 ms before the
            // timer starts.
            if (!bleDevice.getName().contains("ES11")) {
                gatt.requestMtu(247);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //记录时间
            startTask();

            // Hides the eabs tab for ES11 and for one further model name, after the model-specific
            // block above has run.
            if (bleDevice.getName().contains("ES11") || bleDevice.getName().contains("ICOTECH ES80")) {
                findViewById(R.id.ll_eabs).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Nulls notifyBean so onClick ignores taps until data returns, closes all four panels and
     * restores the unlocked layout. The ride timer is not stopped here; it counts only while the
     * last stored currentSpeed is above zero.
     */
    @Override
    public void onDisConnected() {
        ivBleIcon.setBackgroundResource(R.drawable.icon_ble_not_connect);
        ivBleIcon.setId(R.drawable.icon_ble_not_connect);
        findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
        llBgGear.setVisibility(View.GONE);
        llBgHeadlamp.setVisibility(View.GONE);
        llBgEabs.setVisibility(View.GONE);
        llBgAura.setVisibility(View.GONE);
        notifyBean = null;
        findViewById(R.id.rl).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_lock).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_lock).setVisibility(View.GONE);
        findViewById(R.id.rl_lockset).setVisibility(View.GONE);
        findViewById(R.id.ll_led).setVisibility(View.GONE);
    }

    /**
     * For exception code 102, drops every BleManager connection and reconnects to mac 1500 ms
     * later; any other code is ignored. The delay is posted on a new Handler rather than the field
     * handler.
     */
    @Override
    public void getNotifyFail(BleException exception) {
        if (exception.getCode() == 102) {
            BleManager.getInstance().disconnectAllDevice();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bleCommunicate.bleConnect(mac);
                }
            }, 1500);
            return;
        }

    }

    /**
     * Same swipe-up unlock as the overlay listener, for touches that no child view consumed.
     * Returning true keeps ACTION_UP arriving after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getCurrentFocus();

        if (isLockState) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }


            if (event.getAction() == MotionEvent.ACTION_UP) {
                upX = event.getX();
                upY = event.getY();

                if (downY - upY > 50) {
                    //上滑：解锁
                    bleCommunicate.bleEditCommand(Commands.CMD_DATA_X00, Commands.CMD_0x32, (byte) 2, bleDevice);
                }

            }

        }
        return true;
    }

    private void setBg(View viewFirst, View viewSecond, View viewThree, View viewFour) {
        viewFirst.setBackgroundResource(bg_on);
        viewSecond.setBackgroundResource(bg_off);
        viewThree.setBackgroundResource(bg_off);
        viewFour.setBackgroundResource(bg_off);

    }

    private void setTextColor(TextView viewFirst, TextView viewSecond, TextView viewThree, TextView viewFour) {
        viewFirst.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        viewSecond.setTextColor(getResources().getColor(R.color.color_666666));
        viewThree.setTextColor(getResources().getColor(R.color.color_666666));
        viewFour.setTextColor(getResources().getColor(R.color.color_666666));

    }

    /**
     * Shows the first panel and hides the other three. The LED row is shown only when the first
     * panel is llBgAura, compared by reference.
     */
    private void setBgShow(View viewFirst, View viewSecond, View viewThree, View viewFour) {
        viewFirst.setVisibility(View.VISIBLE);
        viewSecond.setVisibility(View.GONE);
        viewThree.setVisibility(View.GONE);
        viewFour.setVisibility(View.GONE);
        if (viewFirst == llBgAura) {
            findViewById(R.id.ll_led).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_led).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the colour dialog. Its callback reads lampEffectTab when the user chooses, so the aura
     * button tapped before opening sets effect byte 0 to 3. The order of the view arguments does
     * not matter, since the send branch ignores them.
     */
    private void LampEffectDialog() {
        DialogUtils.getLampEffectDialog(this, false, 0, 0, new DialogUtils.SelectLampEffect() {
            @Override
            public void getSelectLampEffect(int colorR, int colorG, int colorB, boolean isClickColseBtn, int speed) {
                switch (lampEffectTab) {
                    case 0:
                        setAuraHeadlampBg(lampEffectTab, btAuraHeadlamp1, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10, colorR, colorG, colorB, false);
                        break;
                    case 1:
                        setAuraHeadlampBg(lampEffectTab, btAuraHeadlamp2, btAuraHeadlamp1, btAuraHeadlamp3, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10, colorR, colorG, colorB, false);
                        break;
                    case 2:
                        setAuraHeadlampBg(lampEffectTab, btAuraHeadlamp3, btAuraHeadlamp2, btAuraHeadlamp1, btAuraHeadlamp4, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10, colorR, colorG, colorB, false);
                        break;
                    case 3:
                        setAuraHeadlampBg(lampEffectTab, btAuraHeadlamp4, btAuraHeadlamp2, btAuraHeadlamp3, btAuraHeadlamp1, btAuraHeadlamp5, btAuraHeadlamp6, btAuraHeadlamp7, btAuraHeadlamp8, btAuraHeadlamp9, btAuraHeadlamp10, colorR, colorG, colorB, false);
                        break;
                }
            }
        }).show();
    }

    /**
     * isClick chooses between two modes. True clears all ten passed views, highlights the
     * btAuraHeadlamp10 field and sets bgTab to 2, sending nothing. False sets bgTab to 1 and sends
     * 0x00, 0x02, 0xff, cmd, R, G, B under CMD_0x33. Colour ints are cast to byte, so only the low
     * eight bits go out: 300 becomes 44.
     */
    private void setAuraHeadlampBg(byte cmd, View btAuraHeadlamp1, View btAuraHeadlamp2, View btAuraHeadlamp3, View btAuraHeadlamp4, View btAuraHeadlamp5, View btAuraHeadlamp6, View btAuraHeadlamp7, View btAuraHeadlamp8, View btAuraHeadlamp9, View btAuraHeadlamp10, int colorR, int colorG, int colorB, boolean isClick) {
        if (isClick) {
            bgTab = 2;
            btAuraHeadlamp1.setBackgroundResource(R.color.transparent);
            btAuraHeadlamp2.setBackgroundResource(R.color.transparent);
            btAuraHeadlamp3.setBackgroundResource(R.color.transparent);
            btAuraHeadlamp4.setBackgroundResource(R.color.transparent);
            btAuraHeadlamp5.setBackgroundResource(R.color.transparent);
            btAuraHeadlamp6.setBackgroundResource(R.color.transparent);
            btAuraHeadlamp7.setBackgroundResource(R.color.transparent);
            btAuraHeadlamp8.setBackgroundResource(R.color.transparent);
            btAuraHeadlamp9.setBackgroundResource(R.color.transparent);
            btAuraHeadlamp10.setBackgroundResource(R.color.transparent);
            // this. reaches the field, because the parameter of the same name shadows it.
            this.btAuraHeadlamp10.setBackgroundResource(R.drawable.bg_side_color_80999999);
        } else {
            bgTab = 1;
            byLampEffect = new byte[]{(byte) 0x00, (byte) 0x02, (byte) 0xff, (byte) 0x00, (byte) colorR, (byte) colorG, (byte) colorB};
            byLampEffect[3] = cmd;
            bleCommunicate.bleEditCommand(byLampEffect, Commands.CMD_0x33, (byte) 2, bleDevice);
        }
    }

    //设置选中View
    private void setAuraHeadlampBg(View btAuraHeadlamp1, View btAuraHeadlamp2, View btAuraHeadlamp3, View btAuraHeadlamp4, View btAuraHeadlamp5, View btAuraHeadlamp6, View btAuraHeadlamp7, View btAuraHeadlamp8, View btAuraHeadlamp9, View btAuraHeadlamp10) {
        // The first argument gets the selected background. getNotifyData passes the button
        // matching lightStateInt first and the other nine after it.
        btAuraHeadlamp1.setBackgroundResource(R.drawable.bg_side_color_80999999);
        btAuraHeadlamp2.setBackgroundResource(R.color.transparent);
        btAuraHeadlamp3.setBackgroundResource(R.color.transparent);
        btAuraHeadlamp4.setBackgroundResource(R.color.transparent);
        btAuraHeadlamp5.setBackgroundResource(R.color.transparent);
        btAuraHeadlamp6.setBackgroundResource(R.color.transparent);
        btAuraHeadlamp7.setBackgroundResource(R.color.transparent);
        btAuraHeadlamp8.setBackgroundResource(R.color.transparent);
        btAuraHeadlamp9.setBackgroundResource(R.color.transparent);
        btAuraHeadlamp10.setBackgroundResource(R.color.transparent);
    }

    /**
     * Returns true for "05", "00" and "04", and false for every other string, including "81",
     * whose case does nothing. A null argument passes the equals checks and throws
     * NullPointerException at the switch, so callers must pass a non-null code.
     */
    private boolean explainResultCode(String resultData) {
        if (TextUtils.equals(resultData, "05") || TextUtils.equals(resultData, "00") || TextUtils.equals(resultData, "04")) {
            //成功
            return true;
        } else {
            switch (resultData) {
                case "81":
                    //失败
                    break;
            }
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This disconnects every device BleManager holds, not only this screen's. Clearing the
        // handler then stops the ride timer and the battery flicker.
        BleManager.getInstance().disconnectAllDevice();
        handler.removeCallbacksAndMessages(null);
    }

    //记录时间
    private void startTask() {
        // Removing the previous task first means a reconnect restarts the timer rather than
        // running two. recordTime is kept, so the count continues.
        handler.removeCallbacks(task);
        // Each tick adds one to recordTime only while currentSpeed is above zero, then shows
        // TimerUtils.getTime of it; five moving ticks show the value for 5. Ticks are delay (900
        // ms) apart, and the first comes one delay after start.
        handler.postDelayed(task = new Runnable() {
            @Override
            public void run() {
                if (currentSpeed > 0) {//大于0增加时间
                    recordTime++;
                    ((TextView) findViewById(R.id.timeView)).setText("" + TimerUtils.getTime(recordTime));
                }
                handler.postDelayed(this, delay);
            }
        }, delay);
    }



}
