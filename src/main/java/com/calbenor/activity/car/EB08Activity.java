/*
 * Drives a Bluetooth LE bike dashboard. It connects to the device whose MAC comes in the
 * "deviceMac" intent extra and polls it with command 0x34 every 2500 ms. Notified frames are
 * turned into ride metrics and a grid of settings tiles. Notifications arrive in
 * onCharacteristicChanged and are parsed into the shared bleAnalyseBean; a 0x35 frame then flows
 * through getCarBleBean into set_car_ble, which refreshes the three pager pages, battery, lamp
 * label and tiles. Tile taps open pickers or toggle values, store cmdItem/cmdItemValue and send
 * command 0x30. The isConnect flag, set and cleared by the connection callbacks, gates tile taps
 * and the 0x30/0x32 senders.
 */
package com.calbenor.activity.car;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.R;
import com.calbenor.adapter.PageView2Adapter;
import com.calbenor.base.FatherActivity;
import com.calbenor.bean.PageView2ItemBean;
import com.calbenor.ble.eb08_dt.BleCommunicate;
import com.calbenor.ble.eb08_dt.BleWriteNotifyListener;
import com.calbenor.ble.eb08_dt.CarBleAdapter;
import com.calbenor.ble.eb08_dt.CarBleBean;
import com.calbenor.ble.eb08_dt.D1PlusBleAnalyseBean;
import com.calbenor.ble.eb08_dt.RideAidedBean;
import com.calbenor.ble.eb08_dt.RideExerciseBean;
import com.calbenor.ble.eb08_dt.SendDataUtils;
import com.calbenor.dialog.BrakeChooseDialog;
import com.calbenor.dialog.CommonDialog;
import com.calbenor.dialog.PopupItemBean;
import com.calbenor.dialog.RecyclerPopupWindow;
import com.calbenor.dialog.SelfCheckingSuccessDialog;
import com.calbenor.fragment.EB08MenuFragment;
import com.calbenor.utils.CmdUtils;
import com.calbenor.utils.DataUtils;
import com.calbenor.utils.FloatValueUtil;
import com.calbenor.view.MarginDecoration;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity implements BleWriteNotifyListener and hands itself to BleCommunicate, so
 * connection, write and notification events are handled by the methods below.
 */
public class EB08Activity extends FatherActivity implements BleWriteNotifyListener {
    private FlowingDrawer mDrawerMenu;
    private ImageView mLeftGrayDot;
    private ImageView mRightGrayDot;
    private ImageView mCenterGrayDot;
    private boolean connectStatus = false;
    private AppCompatCheckedTextView mHeadLamp;
    private TextView mBleStatusTv;
    private ImageView batteryImg;// 电量图标
    private TextView batteryTv;// 电量百分比
    private TextView mBikeTimeTv;// 骑行时间
    RecyclerView mBleRecyclerView;
    private CarBleAdapter carAdapter;
    private String mac;
    private BleCommunicate bleCommunicate;
    private BleDevice bleDevice;
    private ImageView ivBleIcon;
    private TextView mReConnect;
    private LinearLayout mBikeTimeLayout;
    private TextView mHeadLampTv;
    /**
     * Set true by onConnectSuccess and by every full set_car_ble update; cleared by onConnectFail
     * and onDisConnected. Tile taps, the settings menu and the 0x30/0x32 senders all check it.
     */
    private boolean isConnect = false;
    private static final String TAG = "MainActivity_ble";
    /**
     * Single parser and state holder: resolvingBleData fills it on every notification, its ble31
     * snapshot feeds the tiles, and the same instance is handed to the self-check dialog.
     */
    private D1PlusBleAnalyseBean bleAnalyseBean = new D1PlusBleAnalyseBean();
    /**
     * Milliseconds between polling ticks; also the delay before the first tick after startTask is
     * called.
     */
    private int delay = 2500;
    /**
     * Created while the activity is constructed on the main thread, so the polling runnables run
     * on the UI thread and may touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the most recently created polling runnable; each runnable re-posts itself, so
     * replacing this field does not stop an earlier one.
     */
    private Runnable task;
    private BrakeChooseDialog brakeChooseDialog;
    private BrakeChooseDialog weightChooseDialog;
    private ViewPager2 viewpager2;
    /**
     * Exactly three pages, each with a left, center and right metric; set_car_ble writes them by
     * index 0–2, so the order built in initValues must not change.
     */
    public List<PageView2ItemBean> pageView2BeanList;
    public PageView2Adapter pageView2Adapter;
    /**
     * Last battery percentage from a status frame; a value of 0 makes set_car_ble show "not
     * connected" and the reconnect prompt.
     */
    private int battery;
    private SmartRefreshLayout smartRefreshLayout;
    private String password;
    private SelfCheckingSuccessDialog selfCheckingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_d1_plus;
    }

    @Override
    protected void initView() {
        mDrawerMenu = findViewById(R.id.layout_drawer);
        mLeftGrayDot = findViewById(R.id.left_gray_dot);
        mRightGrayDot = findViewById(R.id.right_gray_dot);
        mCenterGrayDot = findViewById(R.id.center_gray_dot);
        mHeadLamp = findViewById(R.id.headLamp);
        mBleStatusTv = findViewById(R.id.ble_status_tv);
        batteryImg = findViewById(R.id.batteryview_img);
        batteryTv = findViewById(R.id.battery_tv);
        mBikeTimeTv = findViewById(R.id.bike_time_tv);
        mBleRecyclerView = findViewById(R.id.ble_recycler_view);
        ivBleIcon = findViewById(R.id.iv_ble_icon);
        mReConnect = findViewById(R.id.re_connect);
        mBikeTimeLayout = findViewById(R.id.bikeTimeLayout);
        mHeadLampTv = findViewById(R.id.headLampTv);
        smartRefreshLayout = findViewById(R.id.refreshLayout);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        viewpager2 = findViewById(R.id.viewpager2);
        // The connection starts as soon as the view is built; the result comes back through
        // onConnectSuccess or onConnectFail.
        bleCommunicate = new BleCommunicate(this);
        mac = getIntent().getStringExtra("deviceMac");
        bleCommunicate.bleConnect(mac);
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isConnect turns true on connect success, before any 0x35 frame, so the ble31
                // handed on by setMenu can still be null at this point.
                if (isConnect) {
                    mDrawerMenu.setTouchMode(1);
                    setMenu();
                    mDrawerMenu.toggleMenu();
                }
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons send item 0x07, the same item that tile type 14 toggles: tv1 sends
                // value 1 and tv2 sends value 0.
                cmdItem = 0x07;
                send_CMD_BLE_30(cmdItem, 0x01);
            }
        });
        findViewById(R.id.tv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdItem = 0x07;
                send_CMD_BLE_30(cmdItem, 0x00);
            }
        });


    }

    /**
     * index becomes 1 when a 0x03 frame reports that verification passed.
     */
    int cursor;
    int index;

    @Override
    protected void initValues() {
        setSystemStatusBarColor(R.color.color_FFFFFF, true);
        pageView2BeanList = new ArrayList<>();

        // Page 0 holds cadence, current speed and calories. "——" is shown until the first 0x35
        // frame fills in real values.
        PageView2ItemBean bean = new PageView2ItemBean();
        bean.leftValue = "——";
        bean.leftUnit = "RPM";
        bean.leftName = getString(R.string.step_frequency);
        bean.centerValue = "——";
        bean.centerUnit = "km/h";
        bean.centerName = getString(R.string.current_speed);
        bean.rightValue = "——";
        bean.rightUnit = "kcal";
        bean.rightName = getString(R.string.single_calorie);
        pageView2BeanList.add(bean);


        // Page 1 holds trip mileage, motor power and trip average speed; set_car_ble swaps the km
        // and km/h units for mile and mph when the device reports imperial units.
        bean = new PageView2ItemBean();
        bean.leftValue = "——";
        bean.leftUnit = "km";
        bean.leftName = getString(R.string.single_mileage);
        bean.centerValue = "——";
        bean.centerUnit = getString(R.string.wa);
        bean.centerName = getString(R.string.current_motor_power_consumption);
        bean.rightValue = "——";
        bean.rightUnit = "km/h";
        bean.rightName = getString(R.string.once_avg_speed);
        pageView2BeanList.add(bean);

        // Page 2 holds trip max speed, the ble_num_type_o8 time value and the ble_num_type_o2
        // distance. set_car_ble fills them from onceMaxSpeed, bikeTime and mileage.
        bean = new PageView2ItemBean();
        bean.leftValue = "——";
        bean.leftUnit = "km/h";
        bean.leftName = getString(R.string.once_max_speed);
        bean.centerValue = "——";
        bean.centerUnit = "min";
        bean.centerName = getString(R.string.ble_num_type_o8);
        bean.rightValue = "——";
        bean.rightUnit = "km";
        bean.rightName = getString(R.string.ble_num_type_o2);
        pageView2BeanList.add(bean);

        pageView2Adapter = new PageView2Adapter(pageView2BeanList);
        viewpager2.setAdapter(pageView2Adapter);


        // onPageScrolled fires repeatedly while dragging, with position being the leftmost visible
        // page, so the dot follows the page being left until the swipe settles.
        viewpager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                switchBannerDot(position);
            }
        });
        mHeadLamp.setChecked(false);

        carAdapter = new CarBleAdapter();
        // The initial tiles are built with isFull false: they carry only type, title and icon. The
        // head-lamp tile is still enabled, because autoFontLight 0 gives enable true.
        carAdapter.setList(getCarBleBean(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        setHeadLampText(mHeadLamp.isChecked());
        // Two columns, so the six tiles from getCarBleBean form three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        String[] gears_array = getResources().getStringArray(R.array.gears_array);
        String[] user_weight_array = getResources().getStringArray(R.array.user_weight_array);
        mBleRecyclerView.setLayoutManager(layoutManager);
        mBleRecyclerView.setAdapter(carAdapter);
        // Taps are refused with a toast until connected. The tapped index is stored in
        // itemCarBleBeanPosition so set_car_ble can later refresh just that tile; the switch picks
        // the action from the tile's itemType.
        carAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (!isConnect) {
                ToastUtils.showShort(getString(R.string.error_19));
                return;
            }
            itemCarBleBeanPosition = position;
            CarBleBean itemBean = carAdapter.getData().get(position);

            switch (itemBean.itemType) {
                case 1:// 速度单位设置
                    speedUnit(itemBean.value, view);
                    break;
                case 2:// 屏幕亮度
                    lightSet(itemBean.value, view);
                    break;
                case 3:// 大灯设置
                    cmdItem = 0x01;
                    // Toggles send the opposite of the current value: value 1 sends 0, and any
                    // other value, including 0, sends 1.
                    cmdItemValue = itemBean.value == 1 ? 0 : 1;
                    send_CMD_BLE_30(cmdItem, cmdItemValue);
                    break;
                case 5:// 电子刹车设置
                    // A new dialog is made on every tap, preselected from the tile's value. The
                    // chosen index goes out unchanged as the value of item 0x0B.
                    brakeChooseDialog = new BrakeChooseDialog(this);
                    brakeChooseDialog.setList(Arrays.asList(gears_array));
                    brakeChooseDialog.setCurrentItem(itemBean.value);
                    brakeChooseDialog.setTitleStr(getString(R.string.electronic_brake));
                    brakeChooseDialog.setOnChooseItemListener((date, value) -> {
                        cmdItem = 0x0B;
                        cmdItemValue = value;
                        send_CMD_BLE_30(cmdItem, cmdItemValue);
                    });
                    brakeChooseDialog.show();
                    break;
                case 7:// 自检
                    if (isConnect) {
                        // Command 0x32 carries no payload; the device's 0x33 reply is routed to
                        // selfCheck.
                        send_CMD_BLE_32();
                    } else {
                        ToastUtils.showLong(R.string.not_connected);
                    }
                    break;
                case 12://运动路线
                    fitnessRoute(itemBean.value, view);
                    break;
                case 6:
                    cmdItem = 0x06;
                    cmdItemValue = itemBean.value == 1 ? 0 : 1;
                    send_CMD_BLE_30(cmdItem, cmdItemValue);
                    break;
                case 18:
                    cmdItem = 0x11;
                    cmdItemValue = itemBean.value == 1 ? 0 : 1;
                    send_CMD_BLE_30(cmdItem, cmdItemValue);
                    break;
                case 20://用户体重
                    // Like the brake dialog, but built on user_weight_array. The chosen index is
                    // sent as item 0x09 and matches the index ranges that setUserWeight turns into
                    // labels.
                    weightChooseDialog = new BrakeChooseDialog(this);
                    weightChooseDialog.setList(Arrays.asList(user_weight_array));
                    weightChooseDialog.setTitleStr(getString(R.string.user_weight));
                    weightChooseDialog.setCurrentItem(itemBean.value);
                    weightChooseDialog.setLabel("kg");
                    weightChooseDialog.setOnChooseItemListener((date, value) -> {
                        cmdItem = 0x09;
                        cmdItemValue = value;
                        send_CMD_BLE_30(cmdItem, cmdItemValue);
                    });
                    weightChooseDialog.show();
                    break;
                case 11:
                    cmdItem = 0x10;
                    cmdItemValue = itemBean.value == 1 ? 0 : 1;
                    send_CMD_BLE_30(cmdItem, cmdItemValue);
                    break;
                case 14://上电自动锁车
                    cmdItem = 0x07;
                    cmdItemValue = itemBean.value == 1 ? 0 : 1;
                    send_CMD_BLE_30(cmdItem, cmdItemValue);
                    break;
                case 15:
                    cmdItem = 0x0E;
                    cmdItemValue = 0;
                    send_CMD_BLE_30(cmdItem, cmdItemValue);
                    // The success toast appears as soon as the write is handed to BleCommunicate,
                    // not after any reply from the device.
                    ToastUtils.showShort(getString(R.string.operate_succeed));
                    break;
                case 13://助力等级
                    speedGears(itemBean.value, view);
                    break;
                case 10://工作模式
                    workMode(itemBean.value, view);
                    break;

            }
        });
        mBleRecyclerView.addItemDecoration(new MarginDecoration(SizeUtils.dp2px(12), SizeUtils.dp2px(12)));
    }

    /**
     * Payload from SendDataUtils.CMD_BLE_30(item, value), wrapped by CmdUtils.cmdSum under command
     * byte 0x30. It is dropped without notice while isConnect is false, so bleDevice is set
     * whenever a write goes out.
     */
    public void send_CMD_BLE_30(int item, int value) {
        if (!isConnect) {
            return;
        }
        bleCommunicate.bleWrite(CmdUtils.cmdSum((byte) 0x30, SendDataUtils.CMD_BLE_30(item, value)), bleDevice);
    }

    /**
     * Self-check request: command 0x32 with no payload, sent only while connected.
     */
    public void send_CMD_BLE_32() {
        if (!isConnect) {
            return;
        }
        bleCommunicate.bleWrite(CmdUtils.cmdSum((byte) 0x32, null), bleDevice);
    }

    /**
     * Unlike the 0x30 and 0x32 senders, this one does not check isConnect, so polling ticks after
     * a disconnect still call bleWrite with the last bleDevice.
     */
    public void send_CMD_BLE_34(int value) {
        bleCommunicate.bleWrite(CmdUtils.cmdSum((byte) 0x34, SendDataUtils.CMD_BLE_34(value)), bleDevice);
    }

    /**
     * Raw bytes of the most recent notification, stored before parsing.
     */
    byte[] datas;

    /**
     * The password is a hex string turned into raw bytes as the payload of command 0x02. The
     * device's answer is handled as frame type 0x03 in onCharacteristicChanged.
     */
    public void sendAuthentication(String password) {
        this.password = password;
        bleCommunicate.bleWrite(CmdUtils.cmdSum((byte) 0x02, DataUtils.hexToByteArray(password)), bleDevice);
    }

    /**
     * Applies one status snapshot to the whole screen. list is the tile set built by getCarBleBean
     * with isFull true, or null, in which case only the last tapped tile is rebuilt. ble31 is also
     * kept for the settings menu.
     */
    public void set_car_ble(List<CarBleBean> list, D1PlusBleAnalyseBean.Ble31 ble31) {
        this.ble31 = ble31;
        // Shows riding while currentSpeed is above 0 and standby otherwise, but only while
        // connected.
        updateBleStatus(ble31.currentSpeed > 0);
        mHeadLamp.setChecked(ble31.getHeadLamp());
        setHeadLampText(mHeadLamp.isChecked());
        setBattery(ble31.battery);
        battery = ble31.battery;
        batteryTv.setText(ble31.battery + "%");
        pageView2BeanList.get(0).leftValue = ble31.frequency + "";

        // Speed and distance fields arrive in tenths: currentSpeed 253 becomes 25.3 km/h. With
        // speedUnit non-zero, the same tenths go through DataUtils.getMph and the units switch to
        // mph and mile.
        if (ble31.speedUnit == 0) {
            pageView2BeanList.get(0).centerValue = FloatValueUtil.FormatFloat(ble31.currentSpeed * 0.1f) + "";
            pageView2BeanList.get(0).centerUnit = "km/h";
            pageView2BeanList.get(1).leftValue = FloatValueUtil.FormatFloat(ble31.onceMileage * 0.1f) + "";
            pageView2BeanList.get(1).leftUnit = "km";
            pageView2BeanList.get(1).rightValue = FloatValueUtil.FormatFloat(ble31.onceAvgSpeed * 0.1f) + "";
            pageView2BeanList.get(1).rightUnit = "km/h";
            pageView2BeanList.get(2).leftValue = FloatValueUtil.FormatFloat(ble31.onceMaxSpeed * 0.1f) + "";
            pageView2BeanList.get(2).leftUnit = "km/h";
            pageView2BeanList.get(2).rightValue = FloatValueUtil.FormatFloat(ble31.mileage * 0.1f) + "";
            pageView2BeanList.get(2).rightUnit = "km";
        } else {
            pageView2BeanList.get(0).centerValue = FloatValueUtil.FormatFloat(DataUtils.getMph(ble31.currentSpeed * 0.1f)) + "";
            pageView2BeanList.get(0).centerUnit = "mph";
            pageView2BeanList.get(1).leftValue = FloatValueUtil.FormatFloat(DataUtils.getMph(ble31.onceMileage * 0.1f)) + "";
            pageView2BeanList.get(1).leftUnit = "mile";
            pageView2BeanList.get(1).rightValue = FloatValueUtil.FormatFloat(DataUtils.getMph(ble31.onceAvgSpeed * 0.1f)) + "";
            pageView2BeanList.get(1).rightUnit = "mph";
            pageView2BeanList.get(2).leftValue = FloatValueUtil.FormatFloat(DataUtils.getMph(ble31.onceMaxSpeed * 0.1f)) + "";
            pageView2BeanList.get(2).leftUnit = "mph";
            pageView2BeanList.get(2).rightValue = FloatValueUtil.FormatFloat(DataUtils.getMph(ble31.mileage * 0.1f)) + "";
            pageView2BeanList.get(2).rightUnit = "mile";

        }


        // Calories and motor power are shown as raw integers; ride times are formatted by
        // DataUtils.stringForTime.
        pageView2BeanList.get(0).rightValue = ble31.calorie + "";
        pageView2BeanList.get(1).centerValue = ble31.consumedPower + "";
        pageView2BeanList.get(2).centerValue = DataUtils.stringForTime(ble31.bikeTime);
        mBikeTimeTv.setText(DataUtils.stringForTime(ble31.onceRidingTime));
        // One pager refresh after all three page beans have been edited.
        pageView2Adapter.notifyDataSetChanged();
        if (list != null) {
            // 逐项对比，只更新有变化的条目
            for (int i = 0; i < list.size(); i++) {
                CarBleBean resultBean = list.get(i);
                // Compares tile i of the adapter with tile i of the new list and copies only
                // changed ones, so unchanged tiles are not rebound. This requires the list to have
                // the same order as the adapter data and no more entries; both come from
                // getCarBleBean, which always yields six tiles in a fixed order.
                if (!carAdapter.getData().get(i).isEquals(resultBean)) {
                    carAdapter.getData().get(i).value = resultBean.value;
                    carAdapter.getData().get(i).name = resultBean.name;
                    carAdapter.getData().get(i).clickStatu = resultBean.clickStatu;
                    carAdapter.getData().get(i).enable = resultBean.enable;
                    carAdapter.notifyItemChanged(i);

                }
            }
            // Any full status update also marks the link as connected.
            isConnect = true;
        } else {
            // Runs only when no list is given and a setting was sent: the full tile set is
            // rebuilt, but only the tapped tile's value, name and clickStatu are copied; enable is
            // left alone. Resetting cmdItem to 0 keeps a later null-list call from repeating this.
            if (cmdItem != 0) {
                list = getCarBleBean(ble31.speedGrear, ble31.lockCarStatus, ble31.headLamp, ble31.autoLockCar, ble31.speedUnit, ble31.userWeight, ble31.speedGrear, ble31.fitnessRoute, ble31.autoLight, ble31.backLight, ble31.bootMode, ble31.electronicBrake, true);
                CarBleBean resultBean = list.get(itemCarBleBeanPosition);
                carAdapter.getData().get(itemCarBleBeanPosition).value = resultBean.value;
                carAdapter.getData().get(itemCarBleBeanPosition).name = resultBean.name;
                carAdapter.getData().get(itemCarBleBeanPosition).clickStatu = resultBean.clickStatu;
                carAdapter.notifyItemChanged(itemCarBleBeanPosition);
                cmdItem = 0;
            }

        }
        // A battery reading of 0 is shown as a lost link: it overrides the riding/standby text and
        // shows the reconnect prompt.
        if (battery == 0) {
            mBleStatusTv.setText(getString(R.string.not_connected));
            mReConnect.setVisibility(View.VISIBLE);
        } else {
            mReConnect.setVisibility(View.GONE);
        }
    }


    @Override
    public void onStartConnect() {
        Logger.d(TAG + "--onStartConnect--");
    }

    @Override
    public void onConnectFail() {
        // Taps and 0x30/0x32 writes stop once this flag drops; the status text and icon switch to
        // not-connected.
        isConnect = false;
        Logger.d(TAG + "--onConnectFail--");
        mBleStatusTv.setText(getResources().getString(R.string.not_connected));
        ivBleIcon.setBackgroundResource(R.drawable.icon_ble_not_connect);

    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        // bleDevice must be stored before any write, because every sender passes it to bleWrite.
        // Notifications are enabled right away. Polling starts 1500 ms later, and startTask waits
        // another 2500 ms, so the first 0x34 goes out about 4000 ms after connecting.
        this.bleDevice = bleDevice;
        isConnect = true;
        bleCommunicate.getBleNotify(bleDevice);
        Logger.d(TAG + "--onConnectSuccess--");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTask();
            }
        }, 1500);
        mBleStatusTv.setText(getResources().getString(R.string.connect));
        ivBleIcon.setBackgroundResource(R.drawable.icon_ble_connect);

    }

    /**
     * Counters that the byte-array startTask increments in its log lines, one for each 0x34
     * argument it sends.
     */
    int mode2SendCount = 0;
    int mode1SendCount = 0;
    int mode3SendCount = 0;

    @Override
    public void onWriteFailure(BleException exception, int position) {

    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {


    }

    @Override
    public void onDisConnected() {
        // Clears the flag and switches the icon; the status text is left as it was.
        isConnect = false;
        Logger.d(TAG + "--onDisConnected--");
        ivBleIcon.setBackgroundResource(R.drawable.icon_ble_not_connect);

    }

    /**
     * Picks the 0x34 argument from byte 3 of the given frame: 0x01 sends 0x01, 0x02 sends 0x03,
     * and anything else sends 0x02. A null or empty frame sends nothing but still reschedules. A
     * non-empty frame needs at least four bytes, or indexing byte 3 throws.
     */
    private void startTask(byte[] datas) {
        task = new Runnable() {
            @Override
            public void run() {
                taskRunning = true;
                if (datas != null && datas.length > 0) {
                    if (datas[3] == 0x01) {
                        send_CMD_BLE_34(0x01);
                        Logger.d(TAG + "次数====222==" + mode2SendCount++);
                    } else if (datas[3] == 0x02) {
                        send_CMD_BLE_34(0x03);
                        Logger.d(TAG + "次数====333==" + mode3SendCount++);
                    } else {
                        send_CMD_BLE_34(0x02);
                        Logger.d(TAG + "次数====111==" + mode1SendCount++);
                    }
                }
                // Re-posting itself keeps the loop alive until onDestroy removes every callback
                // from the handler.
                handler.postDelayed(this, delay);
            }
        };
        handler.postDelayed(task, delay);
    }

    /**
     * The polling loop used after connecting: every tick sends 0x34 with argument 0x01 and
     * schedules the next one delay ms later.
     */
    private void startTask() {
        task = new Runnable() {
            @Override
            public void run() {


                send_CMD_BLE_34(0x01);

                handler.postDelayed(this, delay);
            }
        };
        handler.postDelayed(task, delay);
    }


    /**
     * taskRunning is set only by the byte-array polling variant. is_Send_CMD_BLE_02 becomes 2
     * after any 0x03 reply and from then on makes 0x06 frames answered.
     */
    private boolean taskRunning;
    private int is_Send_CMD_BLE_02;

    /**
     * Each frame is parsed into bleAnalyseBean first; frames the parser rejects are dropped before
     * any handling. Byte 1 selects the frame type, and bytes 3 or 4 carry the payload used below.
     */
    @Override
    public void onCharacteristicChanged(byte[] datas) {
        this.datas = datas;
        if (!bleAnalyseBean.resolvingBleData(datas, bleAnalyseBean)) {
            return;
        }
        switch (datas[1]) {
            case 0x03:
                // 0x03 is the reply to sendAuthentication: byte 3 equal to 0x01 means accepted,
                // and the app then polls once with 0x34/0x01. Both branches set the flag to 2, so
                // 0x06 frames are answered even after a rejected key.
                if (datas[3] == 0x01) {
                    is_Send_CMD_BLE_02 = 2;
                    send_CMD_BLE_34(0x01);
                    ToastUtils.showShort("验证通过");
                    index = 1;
                } else {
                    is_Send_CMD_BLE_02 = 2;
                    ToastUtils.showShort("密钥有误");
                }
                break;
            case 0x06:
                // Before any 0x03 reply has arrived, 0x06 frames are ignored; after it, each one
                // gets command 0x07 with no payload.
                if (is_Send_CMD_BLE_02 == 2) {
                    bleCommunicate.bleWrite(CmdUtils.cmdSum((byte) 0x07, null), bleDevice);
                    Logger.d(TAG + "---------------------------------");
                }
                break;
            case 0x33:
                // Byte 4 of the 0x33 frame is the self-check result forwarded to the dialog.
                selfCheck(datas[4]);

                break;
            case 0x35:
                // A 0x35 status frame is answered with 0x34/0x02 when byte 3 is 0x01 and with
                // 0x34/0x03 when it is 0x02; other values send nothing.
                if (datas[3] == 0x01) {
                    send_CMD_BLE_34(0x02);
                } else if (datas[3] == 0x02) {
                    send_CMD_BLE_34(0x03);
                }
                Logger.d("状态-----------------------------------" + bleAnalyseBean.ble31.workMode);
                // speedGrear fills both the boostLevel and speedGears arguments; setBoostLevel
                // takes the tile value from the latter. Passing a non-null list always takes the
                // per-tile comparison path in set_car_ble.
                set_car_ble(getCarBleBean(bleAnalyseBean.ble31.speedGrear, bleAnalyseBean.ble31.lockCarStatus, bleAnalyseBean.ble31.headLamp, bleAnalyseBean.ble31.autoLockCar, bleAnalyseBean.ble31.speedUnit, bleAnalyseBean.ble31.userWeight, bleAnalyseBean.ble31.speedGrear, bleAnalyseBean.ble31.fitnessRoute, bleAnalyseBean.ble31.autoLight, bleAnalyseBean.ble31.backLight, bleAnalyseBean.ble31.bootMode, bleAnalyseBean.ble31.electronicBrake, true), bleAnalyseBean.ble31);
                break;
            case 0x62:
                RideExerciseBean bleData62 = new RideExerciseBean();
                // Ride-exercise summary: fields are copied from ble62 only when its mileage is
                // non-zero; otherwise the new bean keeps its defaults.
                if (bleAnalyseBean.ble62.mileage != 0) {
                    bleData62.mileage = bleAnalyseBean.ble62.mileage;
                    bleData62.ridingTime = bleAnalyseBean.ble62.ridingTime;
                    bleData62.maxSpeed = bleAnalyseBean.ble62.maxSpeed;
                    bleData62.calorie = bleAnalyseBean.ble62.calorie;
                    bleData62.carbonEmission = bleAnalyseBean.ble62.carbonEmission;
                    bleData62.treadFrequencyMax = bleAnalyseBean.ble62.treadFrequencyMax;
                    bleData62.treadFrequencyAvg = bleAnalyseBean.ble62.treadFrequencyAvg;
                    bleData62.recyclePower = bleAnalyseBean.ble62.recyclePower;
                    bleData62.g0M = bleAnalyseBean.ble62.g0M;
                    bleData62.g1M = bleAnalyseBean.ble62.g1M;
                    bleData62.g2M = bleAnalyseBean.ble62.g2M;
                    bleData62.g3M = bleAnalyseBean.ble62.g3M;
                    bleData62.wirelessM = bleAnalyseBean.ble62.wirelessM;
                    bleData62.intervalM = bleAnalyseBean.ble62.intervalM;
                    bleData62.ldistanceIntervalM = bleAnalyseBean.ble62.ldistanceIntervalM;
                    bleData62.steadyM = bleAnalyseBean.ble62.steadyM;
                    bleData62.closedLoopM = bleAnalyseBean.ble62.closedLoopM;
                    bleData62.g0T = bleAnalyseBean.ble62.g0T;
                    bleData62.g1T = bleAnalyseBean.ble62.g1T;
                    bleData62.g2T = bleAnalyseBean.ble62.g2T;
                    bleData62.g3T = bleAnalyseBean.ble62.g3T;
                    bleData62.wirelessT = bleAnalyseBean.ble62.wirelessT;
                    bleData62.intervalT = bleAnalyseBean.ble62.intervalT;
                    bleData62.ldistanceIntervalT = bleAnalyseBean.ble62.ldistanceIntervalT;
                    bleData62.steadyT = bleAnalyseBean.ble62.steadyT;
                    bleData62.closedLoopT = bleAnalyseBean.ble62.closedLoopT;
                    bleData62.outdoorT = bleAnalyseBean.ble62.outdoorT;
                    bleData62.indoorT = bleAnalyseBean.ble62.indoorT;
                    bleData62.outdoorM = bleAnalyseBean.ble62.outdoorM;
                    bleData62.indoorM = bleAnalyseBean.ble62.indoorM;
                }
                break;
            case 0x64:
                RideAidedBean bleData64 = new RideAidedBean();
                // Aided-ride summary, copied only when mileage is non-zero. The (int) casts narrow
                // bikeTime and the three help-power times, and help-power levels 1–3 map to g1–g3,
                // leaving no g0 fields.
                if (bleAnalyseBean.ble64.mileage != 0) {
                    bleData64.mileage = bleAnalyseBean.ble64.mileage;
                    bleData64.ridingTime = (int) bleAnalyseBean.ble64.bikeTime;
                    bleData64.maxSpeed = bleAnalyseBean.ble64.maxSpeed;
                    bleData64.calorie = bleAnalyseBean.ble64.calorie;
                    bleData64.carbonEmission = bleAnalyseBean.ble64.carbonEmission;
                    bleData64.treadFrequencyMax = bleAnalyseBean.ble64.treadFrequencyMax;
                    bleData64.treadFrequencyAvg = bleAnalyseBean.ble64.treadFrequencyAvg;
                    bleData64.g1M = bleAnalyseBean.ble64.helpPower1Mileage;
                    bleData64.g2M = bleAnalyseBean.ble64.helpPower2Mileage;
                    bleData64.g3M = bleAnalyseBean.ble64.helpPower3Mileage;
                    bleData64.g1T = (int) bleAnalyseBean.ble64.helpPower1Time;
                    bleData64.g2T = (int) bleAnalyseBean.ble64.helpPower2Time;
                    bleData64.g3T = (int) bleAnalyseBean.ble64.helpPower3Time;
                }
                break;
        }
    }

    /**
     * Last parsed status snapshot; null until the first 0x35 frame, and passed to the settings
     * menu fragment when it is first created.
     */
    public D1PlusBleAnalyseBean.Ble31 ble31;

    /**
     * Item code of the last setting sent over 0x30; 0 means none is pending for the null-list
     * branch of set_car_ble.
     */
    public int cmdItem;
    public int cmdItemValue;
    CommonDialog commonDialog;
    boolean pendingFlag;
    /**
     * Adapter index of the last tapped tile; it must index the list built by getCarBleBean.
     */
    public int itemCarBleBeanPosition;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops every polling runnable, including one still waiting on the
        // 1500 ms start delay, before the link is closed.
        handler.removeCallbacksAndMessages(null);
        // BleManager is a shared singleton, so this closes every connected device, not only this
        // activity's.
        BleManager.getInstance().disconnectAllDevice();
    }


    /**
     * 切换Banner下的点点
     */
    private void switchBannerDot(int position) {
        // Three pages: position 0 lights the left dot, 1 the center one, and any other value the
        // right one.
        if (position == 0) {
            mLeftGrayDot.setImageResource(R.mipmap.icon_choose);
            mCenterGrayDot.setImageResource(R.mipmap.icon_gray_dot);
            mRightGrayDot.setImageResource(R.mipmap.icon_gray_dot);
        } else if (position == 1) {
            mLeftGrayDot.setImageResource(R.mipmap.icon_gray_dot);
            mCenterGrayDot.setImageResource(R.mipmap.icon_choose);
            mRightGrayDot.setImageResource(R.mipmap.icon_gray_dot);
        } else {
            mLeftGrayDot.setImageResource(R.mipmap.icon_gray_dot);
            mCenterGrayDot.setImageResource(R.mipmap.icon_gray_dot);
            mRightGrayDot.setImageResource(R.mipmap.icon_choose);
        }
    }

    /**
     * The tile shows the level as the digits 0–3. For any other value, name keeps whatever it had
     * before, while value and clickStatu are still set.
     */
    public void setBoostLevel(CarBleBean carBleBean, int workMode, int value) {
        carBleBean.value = value;
        carBleBean.clickStatu = true;
        switch (value) {
            case 0:
                carBleBean.name = "0";
                break;
            case 1:
                carBleBean.name = "1";
                break;
            case 2:
                carBleBean.name = "2";
                break;
            case 3:
                carBleBean.name = "3";
                break;
        }
    }

    /**
     * 0 shows riding mode and any other value shows fitness mode, matching the two positions in
     * the workMode picker.
     */
    public void setWorkMode(CarBleBean carBleBean, int value) {
        carBleBean.clickStatu = true;
        carBleBean.value = value;
        if (0 == value) {
            carBleBean.name = getResources().getString(R.string.riding_mode);
        } else {
            carBleBean.name = getResources().getString(R.string.fitness_mode);
        }
    }

    /**
     * 0 shows the closed label and 1–10 show grade_close's counterpart grade formatted with the
     * number; other values keep the old name.
     */
    public void setElectronicBrake(CarBleBean carBleBean, int value) {
        carBleBean.value = value;
        carBleBean.clickStatu = true;
        switch (value) {
            case 0:
                carBleBean.name = getResources().getString(R.string.grade_close);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                carBleBean.name = getResources().getString(R.string.grade, value);
                break;
        }
    }

    /**
     * Screen brightness is shown as its bare number, which matches the "1"–"3" labels in lightSet.
     */
    public void setManualLight(CarBleBean carBleBean, int value) {
        carBleBean.value = value;
        carBleBean.clickStatu = true;
        carBleBean.name = value + "";

    }

    /**
     * Logic is inverted compared with the toggles below: 0 is shown as locked and highlighted, and
     * any non-zero value as unlocked and not highlighted.
     */
    public void setLockCarStatus(CarBleBean carBleBean, int value) {
        carBleBean.value = value;
        if (value == 0) {
            carBleBean.clickStatu = true;
            carBleBean.name = getResources().getString(R.string.locked);
        } else {
            carBleBean.clickStatu = false;
            carBleBean.name = getResources().getString(R.string.unlocked);
        }
    }

    /**
     * Maps the weight index 0–10 to a range label, the same index the weight dialog sends. Values
     * outside 0–10 leave the name unchanged.
     */
    public void setUserWeight(CarBleBean carBleBean, int value) {
        carBleBean.value = value;
        carBleBean.clickStatu = true;

        switch (value) {
            case 0:
                carBleBean.name = getResources().getString(R.string.kg45_and_below);
                break;
            case 1:
                carBleBean.name = "46-50kg";
                break;
            case 2:
                carBleBean.name = "51-55kg";
                break;
            case 3:
                carBleBean.name = "56-60kg";
                break;
            case 4:
                carBleBean.name = "60-65kg";
                break;
            case 5:
                carBleBean.name = "66-70kg";
                break;
            case 6:
                carBleBean.name = "71-75kg";
                break;
            case 7:
                carBleBean.name = "76-80kg";
                break;
            case 8:
                carBleBean.name = "81-85kg";
                break;
            case 9:
                carBleBean.name = "86-90kg";
                break;
            case 10:
                carBleBean.name = getResources().getString(R.string.more_than_90_kg);
                break;
        }
    }

    /**
     * 0 shows km/h and any other value mph, matching picker position 0 and 1 in speedUnit.
     */
    public void setSpeedUnit(CarBleBean carBleBean, int value) {
        carBleBean.clickStatu = true;
        carBleBean.value = value;
        if (0 == value) {
            carBleBean.name = "km/h";
        } else {
            carBleBean.name = "mph";
        }
    }

    /**
     * For this and the next two setters, only value 1 is shown as activated and highlighted; every
     * other value is shown as closed.
     */
    public void setAutoLock(CarBleBean carBleBean, int value) {
        carBleBean.value = value;
        if (value == 1) {
            carBleBean.clickStatu = true;
            carBleBean.name = getResources().getString(R.string.activated);
        } else {
            carBleBean.clickStatu = false;
            carBleBean.name = getResources().getString(R.string.closed);
        }
    }

    public void setHeadLamp(CarBleBean carBleBean, int value) {
        carBleBean.value = value;
        if (value == 1) {
            carBleBean.clickStatu = true;
            carBleBean.name = getResources().getString(R.string.activated);
        } else {
            carBleBean.clickStatu = false;
            carBleBean.name = getResources().getString(R.string.closed);
        }
    }

    public void setAutoFontLight(CarBleBean carBleBean, int value) {
        carBleBean.value = value;
        if (value == 1) {
            carBleBean.clickStatu = true;
            carBleBean.name = getResources().getString(R.string.activated);
        } else {
            carBleBean.clickStatu = false;
            carBleBean.name = getResources().getString(R.string.closed);
        }
    }

    private void setHeadLampText(boolean isTurnOn) {
        // Label and colour follow the lamp state: on uses the blue main colour, off the grey one.
        mHeadLampTv.setText(getString(isTurnOn ? R.string.on : R.string.off));
        mHeadLampTv.setTextColor(ContextCompat.getColor(this, isTurnOn ? R.color.main_color_3A9CF5 : R.color.main_color_50525E));
    }

    private void setBattery(int battery) {
        // Five-step battery icon: 81–100 shows five bars, 61–80 four, 41–60 three, 21–40 two and
        // 6–20 one; below 6 shows empty. For example, 45 selects dianchi_3.
        if (battery >= 81) {
            batteryImg.setImageResource(R.drawable.dianchi_5);
        } else if (battery >= 61) {
            batteryImg.setImageResource(R.drawable.dianchi_4);
        } else if (battery >= 41) {
            batteryImg.setImageResource(R.drawable.dianchi_3);
        } else if (battery >= 21) {
            batteryImg.setImageResource(R.drawable.dianchi_2);
        } else if (battery >= 6) {
            batteryImg.setImageResource(R.drawable.dianchi_1);
        } else {
            batteryImg.setImageResource(R.drawable.dianchi_0);
        }
    }

    private void updateBleStatus(boolean isRiding) {
        // While disconnected, the text always reads not connected, whatever the speed.
        if (isConnect) {
            if (isRiding) {
                mBleStatusTv.setText(getString(R.string.riding));
            } else {
                mBleStatusTv.setText(getString(R.string.standby));
            }
        } else {
            mBleStatusTv.setText(getString(R.string.not_connected));
        }
    }

    /**
     * 屏幕亮度设置
     */
    private void lightSet(int value, View view) {
        // The popup offers levels 1–3, and its position is 0-based, so the value sent is position
        // plus one: tapping "2" (position 1) sends item 0x0D with value 2. The popup opens above
        // the tile: its y is the tile's top on screen minus popupHeight.
        RecyclerPopupWindow recyclerPopupWindow = new RecyclerPopupWindow(this, view);
        List<PopupItemBean> popupList = new ArrayList<>();
        popupList.add(new PopupItemBean("1", value == 1));
        popupList.add(new PopupItemBean("2", value == 2));
        popupList.add(new PopupItemBean("3", value == 3));
        recyclerPopupWindow.setPopupList(popupList);
        recyclerPopupWindow.setSelectItemInterface(position -> {
            recyclerPopupWindow.dismiss();
            cmdItem = 0x0D;
            cmdItemValue = position + 1;
            send_CMD_BLE_30(cmdItem, cmdItemValue);
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] - recyclerPopupWindow.popupHeight;
        recyclerPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * 速度单位设置
     */
    private void speedUnit(int value, View view) {
        // The popup position is sent directly as item 0x04: 0 for km/h and 1 for mph. Its width is
        // matched to the tapped tile.
        RecyclerPopupWindow recyclerPopupWindow = new RecyclerPopupWindow(this, view);
        List<PopupItemBean> popupList = new ArrayList<>();
        popupList.add(new PopupItemBean("km/h", value == 0));
        popupList.add(new PopupItemBean("mph", value == 1));
        recyclerPopupWindow.setParentViewWeight(view.getWidth());
        recyclerPopupWindow.setPopupList(popupList);
        recyclerPopupWindow.setSelectItemInterface(position -> {
            recyclerPopupWindow.dismiss();
            cmdItem = 0x04;
            cmdItemValue = position;
            send_CMD_BLE_30(cmdItem, cmdItemValue);
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] - recyclerPopupWindow.popupHeight;
        recyclerPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * 助力等级
     */
    private void helpgrade(int value, View view) {
        // Offers levels 0–3 and sends the chosen position as item 0x05, the same item that
        // speedGears sends. workMode is read from the type-10 tile, with 0 when no such tile
        // exists.
        RecyclerPopupWindow recyclerPopupWindow = new RecyclerPopupWindow(this, view);
        List<PopupItemBean> popupList = new ArrayList<>();
        CarBleBean carBleBean = carAdapter.find(10);
        int workMode = 0;
        if (carBleBean != null) {
            workMode = carBleBean.value;
        }

        popupList.add(new PopupItemBean("0", value == 0));
        popupList.add(new PopupItemBean("1", value == 1));
        popupList.add(new PopupItemBean("2", value == 2));
        popupList.add(new PopupItemBean("3", value == 3));
        recyclerPopupWindow.setPopupList(popupList);
        recyclerPopupWindow.setSelectItemInterface(position -> {
            recyclerPopupWindow.dismiss();
            cmdItem = 0x05;
            cmdItemValue = position;
            send_CMD_BLE_30(cmdItem, cmdItemValue);
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] - recyclerPopupWindow.popupHeight;
        recyclerPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * 档位设置
     */
    private void speedGears(int value, View view) {
        RecyclerPopupWindow recyclerPopupWindow = new RecyclerPopupWindow(this, view);
        List<PopupItemBean> popupList = new ArrayList<>();

        // Builds "0" to "3" and marks the entry equal to the current value; a value outside 0–3
        // leaves nothing marked.
        for (int i = 0; i < 4; i++) {
            if (i == value) {
                popupList.add(new PopupItemBean("" + i, true));
            } else {
                popupList.add(new PopupItemBean("" + i));
            }
        }

        recyclerPopupWindow.setPopupList(popupList);
        recyclerPopupWindow.setSelectItemInterface(position -> {
            recyclerPopupWindow.dismiss();
            cmdItem = 0x05;
            cmdItemValue = position;
            send_CMD_BLE_30(cmdItem, cmdItemValue);
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] - recyclerPopupWindow.popupHeight;
        recyclerPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Position 0 is riding mode and 1 fitness mode, sent as item 0x12; these match how setWorkMode
     * labels 0 and non-zero values.
     */
    private void workMode(int value, View view) {
        RecyclerPopupWindow recyclerPopupWindow = new RecyclerPopupWindow(this, view);
        List<PopupItemBean> popupList = new ArrayList<>();
        popupList.add(new PopupItemBean(getString(R.string.riding_mode), value == 0));
        popupList.add(new PopupItemBean(getString(R.string.fitness_mode), value == 1));
        recyclerPopupWindow.setParentViewWeight(view.getWidth());
        recyclerPopupWindow.setPopupList(popupList);
        recyclerPopupWindow.setSelectItemInterface(position -> {
            recyclerPopupWindow.dismiss();
            cmdItem = 0x12;
            cmdItemValue = position;
            send_CMD_BLE_30(cmdItem, cmdItemValue);
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] - recyclerPopupWindow.popupHeight;
        recyclerPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Five route options, indices 0–4, sent unchanged as item 0x0A.
     */
    private void fitnessRoute(int value, View view) {
        RecyclerPopupWindow recyclerPopupWindow = new RecyclerPopupWindow(this, view);
        List<PopupItemBean> popupList = new ArrayList<>();
        popupList.add(new PopupItemBean(getString(R.string.grade_close), value == 0));
        popupList.add(new PopupItemBean(getString(R.string.intermittent), value == 1));
        popupList.add(new PopupItemBean(getString(R.string.long_range_intermittency), value == 2));
        popupList.add(new PopupItemBean(getString(R.string.stationarity), value == 3));
        popupList.add(new PopupItemBean(getString(R.string.power_closed_loop), value == 4));
        recyclerPopupWindow.setPopupList(popupList);
        recyclerPopupWindow.setSelectItemInterface(position -> {
            Log.e("TAG", "speedGears: " + position);
            recyclerPopupWindow.dismiss();
            cmdItem = 0x0A;
            cmdItemValue = position;
            send_CMD_BLE_30(cmdItem, cmdItemValue);
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] - recyclerPopupWindow.popupHeight;
        recyclerPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Builds the settings tiles in a fixed order. With isFull false, each tile has only its type,
     * title and icon. With isFull true, the setters fill in the value, label and highlight from
     * the status values passed in.
     */
    public List<CarBleBean> getCarBleBean(int boostLevel, int lockCarStatus, int light, int autoLockCar, int speedUnit, int userWeight, int speedGears, int fitnessRoute, int autoFontLight, int manualLight, int pOnLight, int brakeGrade, boolean isFull) {
        List<CarBleBean> carBeans = new ArrayList<>();

        CarBleBean boostLevelTemp = new CarBleBean(13, getResources().getString(R.string.boost_level), R.drawable.icon_assist);
        if (isFull) {
            setBoostLevel(boostLevelTemp, boostLevel, speedGears);
        }

        CarBleBean lightTemp = new CarBleBean(3, getResources().getString(R.string.head_light), R.drawable.icon_light);
        if (isFull) {
            setHeadLamp(lightTemp, light);
        }
        // Set whatever isFull is: the head-lamp tile is enabled only while autoFontLight is 0.
        lightTemp.enable = autoFontLight == 0;

        CarBleBean powerOnAutoLockTemp = new CarBleBean(14, getResources().getString(R.string.power_on_auto_lock), R.drawable.icon_auto_lock);
        if (isFull) {
            setAutoLock(powerOnAutoLockTemp, autoLockCar);
        }

        CarBleBean speedUnitTemp = new CarBleBean(1, getResources().getString(R.string.speed_unit), R.drawable.icon_unit);
        if (isFull) {
            setSpeedUnit(speedUnitTemp, speedUnit);
        }

        CarBleBean screenLightTemp = new CarBleBean(2, getResources().getString(R.string.screen_light), R.drawable.icon_bright);
        if (isFull) {
            setManualLight(screenLightTemp, manualLight);
        }

        CarBleBean electronicBrakeTemp = new CarBleBean(5, getResources().getString(R.string.electronic_brake), R.drawable.icon_brake);
        if (isFull) {
            setElectronicBrake(electronicBrakeTemp, brakeGrade);
        }

        CarBleBean selfCheckingTemp = new CarBleBean(7, getResources().getString(R.string.self_checking), R.drawable.icon_self_check_2);
        if (isFull) {
            // Self-check has no value of its own; in full mode it is simply highlighted.
            selfCheckingTemp.clickStatu = true;
        }

        // This order fixes the adapter positions: boost level, head lamp, speed unit, screen
        // light, electronic brake and self check. set_car_ble compares tiles by index, and
        // itemCarBleBeanPosition indexes into this list.
        carBeans.add(boostLevelTemp);// 助力等级
        carBeans.add(lightTemp);// 大灯设置
        carBeans.add(speedUnitTemp);// 速度单位
        carBeans.add(screenLightTemp);// 屏幕亮度
        carBeans.add(electronicBrakeTemp);// 电子刹车
        carBeans.add(selfCheckingTemp);// 自检

        return carBeans;
    }

    private void setMenu() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is created only once. Later calls find it in the container and keep the
        // ble31 and bleDevice it was first given.
        EB08MenuFragment fragment = (EB08MenuFragment) fragmentManager.findFragmentById(R.id.id_container_menu);
        if (fragment == null) {
            fragment = new EB08MenuFragment(this, ble31, bleCommunicate, bleDevice);
            fragmentManager.beginTransaction().add(R.id.id_container_menu, fragment).commit();
        }
    }

    private void selfCheck(byte check) {


        // The dialog is built lazily on the first 0x33 frame, with one entry per name in
        // m2_self_checking_array. Later frames reuse it, pass it the new check byte and call show
        // again.
        if (selfCheckingDialog == null) {
            selfCheckingDialog = new SelfCheckingSuccessDialog(this,bleAnalyseBean,bleCommunicate,bleDevice);
            String[] m2SelfChecking = getResources().getStringArray(R.array.m2_self_checking_array);
            List<SelfCheckingSuccessDialog.SelfCheckingBean> lists = new ArrayList<>();
            for (int i = 0; i < m2SelfChecking.length; i++) {
                SelfCheckingSuccessDialog.SelfCheckingBean checkingBean = new SelfCheckingSuccessDialog.SelfCheckingBean();
                checkingBean.name = m2SelfChecking[i];
                lists.add(checkingBean);
            }
            selfCheckingDialog.setLists(lists);
        }
        selfCheckingDialog.m2OnCharacteristicChanged(check);

        selfCheckingDialog.show();
    }

    @Override
    protected void doOperate() {
    }

}
