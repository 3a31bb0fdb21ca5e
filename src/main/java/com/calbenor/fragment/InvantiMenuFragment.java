/*
 * Drives the drawer settings menu for one connected scooter. initView wires the rows and shows or
 * hides sections by substrings of the BLE device name. upView copies the latest device state from
 * an InvantiNotifyBean into icons and switches, and onClick turns taps into commands sent through
 * BleCommunicate.bleEditCommand. Most toggles choose their payload from the bean last passed to
 * upView, not from the on-screen switch, so upView must run again after the device reports.
 * Unbinding and renaming go to the server over xUtils HTTP, while a factory reset is sent as a
 * timed series of commands on the shared handler before the drawer closes.
 */
package com.calbenor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.data.BleDevice;
import com.calbenor.R;
import com.calbenor.activity.DfuOtaActivity;
import com.calbenor.base.FatherFragment;
import com.calbenor.ble.invanti.BleCommunicate;
import com.calbenor.ble.invanti.Commands;
import com.calbenor.ble.invanti.InvantiNotifyBean;
import com.calbenor.dialog.CommonDialog;
import com.calbenor.dialog.DialogUtils;
import com.calbenor.network.Api;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.suke.widget.SwitchButton;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Invanti车/ES11设置页面,抽屉菜单
 */

public class InvantiMenuFragment extends FatherFragment implements View.OnClickListener {

    /**
     * Last device state, set by the constructor and replaced in upView; the toggle branches of
     * onClick read startMode, isCruiseControl and speedMode from it.
     */
    private InvantiNotifyBean notifyBean;
    private BleCommunicate bleCommunicate;
    private BleDevice bleDevice;
    private ImageView ivCar;
    private TextView tvVersions;
    private ImageView ivKm, ivMph, ivEs12Km, ivEs12Mph;
    private ImageView ivStartState, ivStart;
    private SwitchButton switchStart, switchCruiseControlState;
    /**
     * Dashboard version and max version are copied in upView and handed to the firmware screen;
     * they stay 0 and null until the first upView.
     */
    private int versions;
    String maxVersions;
    private String id;
    private CommonDialog modificationCarNameDialog;
    private FlowingDrawer flowingDrawer;
    /**
     * Payload pairs for commands 0x38 and 0x39; onClick and restoreSettings pick the _0 or _1
     * array according to the current state.
     */
    byte[] CMD_DATA_CMD_0x38_0 = {0x00, 0x00, 0x00};//关闭
    byte[] CMD_DATA_CMD_0x38_1 = {0x00, 0x03, 0x03};//打开
    byte[] CMD_DATA_CMD_0x39_0 = {0x00, 0x00, 0x00};//关闭
    byte[] CMD_DATA_CMD_0x39_1 = {0x00, 0x01, 0x00};//打开
    /**
     * Handler shared by every step scheduled in restoreSettings.
     */
    private Handler handler = new Handler();

    /**
     * initView dereferences bleCommunicate and bleDevice directly, so the screen needs the fields
     * this constructor sets; the Context argument is not stored.
     */
    public InvantiMenuFragment(Context context, InvantiNotifyBean notifyBean, BleCommunicate bleCommunicate, BleDevice bleDevice, String id, FlowingDrawer flowingDrawer) {
        this.bleCommunicate = bleCommunicate;
        this.notifyBean = notifyBean;
        this.bleDevice = bleDevice;
        this.id = id;
        this.flowingDrawer = flowingDrawer;
    }

    /**
     * Leaves notifyBean, bleCommunicate, bleDevice, id and flowingDrawer null, while initView
     * reads bleCommunicate and bleDevice directly.
     */
    public InvantiMenuFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_menu;
    }

    @Override
    protected void setUpView() {

    }

    @Override
    protected void initView() {
        switchCruiseControlState = mGroup.findViewById(R.id.switch_cruiseControlState);
        switchStart = mGroup.findViewById(R.id.switch_start);
        ivKm = mGroup.findViewById(R.id.iv_km);
        ivMph = mGroup.findViewById(R.id.iv_mph);
        ivCar = mGroup.findViewById(R.id.iv_header);
        //显示车名
        ((TextView)mGroup.findViewById(R.id.tv_car_name)).setText(bleCommunicate.deviceName);
        //显示版本
        tvVersions = mGroup.findViewById(R.id.tv_versions);
        //显示mac地址
        ((TextView)mGroup.findViewById(R.id.tv_mac)).setText(bleDevice.getMac());

        mGroup.findViewById(R.id.rl_km).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_mph).setOnClickListener(this);
        mGroup.findViewById(R.id.rl).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_startState).setOnClickListener(this);
        mGroup.findViewById(R.id.Unlink).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_restore_settings).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_versions).setOnClickListener(this);
        mGroup.findViewById(R.id.ll_km).setOnClickListener(this);
        mGroup.findViewById(R.id.ll_mph).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_cruiseControl).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_zero_start).setOnClickListener(this);
        ivStartState = mGroup.findViewById(R.id.iv_startState);
        ivStart = mGroup.findViewById(R.id.iv_start);
        ivEs12Km = mGroup.findViewById(R.id.iv_es12_km);
        ivEs12Mph = mGroup.findViewById(R.id.iv_es12_mph);
        // Names containing any of these strings hide both cruise-control rows. This check stands
        // apart from the branch chain below, so it adds to whichever branch matches.
        if (bleDevice.getName().contains("ES11c") || bleDevice.getName().contains("ES11d") || bleDevice.getName().contains("ICOTECH ES80") || bleDevice.getName().contains("ES12c") || bleDevice.getName().contains("ES12d")) {
            mGroup.findViewById(R.id.rl_cruiseControlState).setVisibility(View.GONE);
            mGroup.findViewById(R.id.rl_cruiseControl).setVisibility(View.GONE);
        }
        // Only the first matching branch applies. A name containing both the first and second
        // model strings is laid out by this branch, keeping the single-row layout ll and the
        // default restore row.
        if (bleDevice.getName().contains("ES11")) {
            mGroup.findViewById(R.id.ll).setVisibility(View.VISIBLE);
            mGroup.findViewById(R.id.ll_1).setVisibility(View.GONE);
            mGroup.findViewById(R.id.rl_speed_unit).setVisibility(View.GONE);
            ivCar.setBackgroundResource(R.drawable.image_es11);
        } else if (bleDevice.getName().contains("ES12")) {
            mGroup.findViewById(R.id.ll).setVisibility(View.GONE);
            mGroup.findViewById(R.id.ll_1).setVisibility(View.VISIBLE);
            mGroup.findViewById(R.id.rl_restore_settings).setVisibility(View.GONE);
            mGroup.findViewById(R.id.rl_km).setVisibility(View.GONE);
            mGroup.findViewById(R.id.rl_mph).setVisibility(View.GONE);

            mGroup.findViewById(R.id.rl_speed_unit).setVisibility(View.VISIBLE);
            ivCar.setVisibility(View.GONE);
            mGroup.findViewById(R.id.iv_es12car).setVisibility(View.VISIBLE);
        }else if (bleDevice.getName().contains("ES16")){
            if (bleDevice.getName().contains("ES16c") || bleDevice.getName().contains("ES16d") || bleDevice.getName().contains("GYROOR-ES16")){
                mGroup.findViewById(R.id.rl_cruiseControlState).setVisibility(View.GONE);
                mGroup.findViewById(R.id.rl_cruiseControl).setVisibility(View.GONE);
            }
            mGroup.findViewById(R.id.rl_restore_settings).setVisibility(View.GONE);
            mGroup.findViewById(R.id.rl_versions).setVisibility(View.GONE);
            mGroup.findViewById(R.id.ll).setVisibility(View.GONE);
            mGroup.findViewById(R.id.ll_1).setVisibility(View.VISIBLE);
            mGroup.findViewById(R.id.rl_speed_unit).setVisibility(View.GONE);
            ivCar.setBackgroundResource(R.drawable.es16_scan_img);
        }else {
            mGroup.findViewById(R.id.ll).setVisibility(View.GONE);
            mGroup.findViewById(R.id.ll_1).setVisibility(View.VISIBLE);
            mGroup.findViewById(R.id.rl_speed_unit).setVisibility(View.GONE);
        }
        mGroup.findViewById(R.id.rl_modification_name).setOnClickListener(this);
    }

    /**
     * Only views change here and no command is sent. mileageUnit 0 selects km and any other value
     * mph; the start switch is checked when startMode is 0.
     */
    public void upView(InvantiNotifyBean notifyBean) {
        if (notifyBean.mileageUnit == 0) {//公制
            ivKm.setVisibility(View.VISIBLE);
            ivMph.setVisibility(View.GONE);

            ivEs12Km.setBackgroundResource(R.drawable.icon_selected);
            ivEs12Mph.setBackgroundResource(R.drawable.icon_not_selected);
        } else {
            ivMph.setVisibility(View.VISIBLE);
            ivKm.setVisibility(View.GONE);

            ivEs12Km.setBackgroundResource(R.drawable.icon_not_selected);
            ivEs12Mph.setBackgroundResource(R.drawable.icon_selected);
        }
        if (notifyBean.isCruiseControl == 0) {//关
            switchCruiseControlState.setChecked(false);
        } else {
            switchCruiseControlState.setChecked(true);
        }
        if (notifyBean.startMode == 0) {
            switchStart.setChecked(true);
        } else {
            switchStart.setChecked(false);
        }
        // The state icon shows open only when isCruiseControl is exactly 1, while the switch above
        // is checked for any nonzero value.
        if (notifyBean.isCruiseControl == 1) {//开
            ivStartState.setBackgroundResource(R.drawable.icon_open_);
        } else {
            ivStartState.setBackgroundResource(R.drawable.icon_close_);
        }
        if (notifyBean.startMode == 0) {
            ivStart.setBackgroundResource(R.drawable.icon_open_);
        } else {
            ivStart.setBackgroundResource(R.drawable.icon_close_);
        }

        versions = notifyBean.dashboardVersions;
        maxVersions = notifyBean.maxVersions;

        // Stored last, so later taps in onClick compare against this reading.
        this.notifyBean = notifyBean;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Unbinding starts only when the dialog reports choice 1.
            case R.id.Unlink:
                DialogUtils.getUnlinkDeviceDialog(getActivity(), new DialogUtils.SelectInfo() {
                    @Override
                    public void getSelectInfo(int select) {
                        if (select == 1) {
                            request();
                        }
                    }
                }).show();
                break;
            case R.id.rl_km:
            case R.id.ll_km://KM
                // The km/mph icons change at once without waiting for a reply, and the next upView
                // overwrites them with what the device reports. The ivEs12Km and ivEs12Mph icons
                // are only updated by upView.
                bleCommunicate.bleEditCommand(Commands.CMD_DATA_X00, Commands.CMD_0x3C, (byte) 2, bleDevice);
                ivKm.setVisibility(View.VISIBLE);
                ivMph.setVisibility(View.GONE);
                break;
            case R.id.rl_mph:
            case R.id.ll_mph://mph
                bleCommunicate.bleEditCommand(Commands.CMD_DATA_X01, Commands.CMD_0x3C, (byte) 2, bleDevice);
                ivMph.setVisibility(View.VISIBLE);
                ivKm.setVisibility(View.GONE);
                break;
            case R.id.rl_restore_settings://恢复出厂设置
                // The reset command 0x32 goes out now, and restoreSettings then sends its
                // follow-up commands 300 ms apart.
                bleCommunicate.bleEditCommand(Commands.CMD_DATA_X00, Commands.CMD_0x32, (byte) 2, bleDevice);
                restoreSettings();
                break;
            case R.id.rl:
                //启动模式
                showDialog();
                // The payload comes from notifyBean, which only upView changes. With startMode 0
                // the _1 payload is sent, and two taps before a new upView both send it, while the
                // switch flips locally on each tap.
                if (notifyBean.startMode == 0) {//开
                    bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x39_1, Commands.CMD_0x39, (byte) 2, bleDevice);
                } else {
                    bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x39_0, Commands.CMD_0x39, (byte) 2, bleDevice);
                }
                boolean checked = switchStart.isChecked();
                switchStart.setChecked(!checked);
                break;
            // Sends the same command as the start-mode row, but without the loading dialog or the
            // local switch flip.
            case R.id.rl_zero_start:
                if (notifyBean.startMode == 0) {//开
                    bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x39_1, Commands.CMD_0x39, (byte) 2, bleDevice);
                } else {
                    bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x39_0, Commands.CMD_0x39, (byte) 2, bleDevice);
                }
                break;
            case R.id.rl_startState:
                //定速巡航开关
                if (bleDevice.getName().contains("ES12") && notifyBean.speedMode == 0x02) {
                    break;
                }
                showDialog();
                // isCruiseControl 0 sends the _1 payload and any other value sends the _0 payload;
                // as with start mode, repeated taps before upView resend the same one.
                if (notifyBean.isCruiseControl == 0) {
                    bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x38_1, Commands.CMD_0x38, (byte) 2, bleDevice);
                } else {
                    bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x38_0, Commands.CMD_0x38, (byte) 2, bleDevice);
                }
                boolean checked1 = switchCruiseControlState.isChecked();
                switchCruiseControlState.setChecked(!checked1);
                break;
            case R.id.rl_cruiseControl:
                if (notifyBean.isCruiseControl == 0) {
                    bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x38_1, Commands.CMD_0x38, (byte) 2, bleDevice);
                } else {
                    bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x38_0, Commands.CMD_0x38, (byte) 2, bleDevice);
                }
                break;
            case R.id.rl_versions:
                // versions and maxVersions come from the last upView, so before one arrives they
                // are sent as 0 and null.
                Intent intent = new Intent(mContext, DfuOtaActivity.class);
                intent.putExtra("mac", bleDevice.getMac());
                intent.putExtra("name", bleDevice.getName());
                intent.putExtra("versions", versions);
                intent.putExtra("maxVersions", maxVersions);
                startActivity(intent);
                break;
            case R.id.rl_modification_name:
                // The dialog is kept in a field so the success callback of postBikeInfo can
                // dismiss it.
                modificationCarNameDialog = DialogUtils.getModificationCarNameDialog(getActivity(), new DialogUtils.NameInterface() {
                    @Override
                    public void setName(String carName) {
                        postBikeInfo(carName);
                    }
                });
                modificationCarNameDialog.show();
                break;
        }
    }

    /**
     * Shows a loading dialog and dismisses it after 2500 ms whether or not the device answers. It
     * uses a fresh Handler on the calling thread, not the shared field.
     */
    private void showDialog() {
        final CommonDialog commonDialog = DialogUtils.getLoadingDialog(mContext, false);
        commonDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commonDialog.dismiss();
            }
        }, 2500);
    }

    //延迟下发恢复出厂指令
    private void restoreSettings() {
        // All delays count from the same call, so the steps run at 300, 600, 900, 1200, 1500, 1800
        // and 2000 ms in that order. The first step follows the 0x32 sent in onClick by 300 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] rateSet = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                bleCommunicate.bleEditCommand(rateSet, Commands.CMD_0x33, (byte) 2, bleDevice);
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] clearData = {0x00, 0x02, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00};
                // Replaces the 0x00 at index 3, giving {0x00, 0x02, 0xFF, 0x0A, 0x00, 0x00, 0x00}.
                clearData[3] = (byte) 10;
                bleCommunicate.bleEditCommand(clearData, Commands.CMD_0x33, (byte) 2, bleDevice);
            }
        }, 600);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] clearMapData = {0x00, 0x03, 0x00};
                bleCommunicate.bleEditCommand(clearMapData, Commands.CMD_0x35, (byte) 2, bleDevice);
            }
        }, 900);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Names containing this string get the X01 unit payload, and all others X00.
                if (bleDevice.getName().contains("ES11b")) {
                    bleCommunicate.bleEditCommand(Commands.CMD_DATA_X01, Commands.CMD_0x3C, (byte) 2, bleDevice);
                } else {
                    bleCommunicate.bleEditCommand(Commands.CMD_DATA_X00, Commands.CMD_0x3C, (byte) 2, bleDevice);
                }
            }
        }, 1200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sends the _0 cruise payload that a tap sends when isCruiseControl is nonzero.
                bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x38_0, Commands.CMD_0x38, (byte) 2, bleDevice);
            }
        }, 1500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sends the _1 start payload, the one a tap sends when startMode is 0.
                bleCommunicate.bleEditCommand(CMD_DATA_CMD_0x39_1, Commands.CMD_0x39, (byte) 2, bleDevice);
            }
        }, 1800);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes the drawer after the last command, without waiting for any device reply.
                flowingDrawer.closeMenu(true);
            }
        }, 2000);
    }

    //请求解绑
    private void request() {
        // Sends a DELETE for the binding of this id. On success the hosting activity finishes,
        // with the null check covering a fragment already detached when the reply arrives; errors
        // are ignored, so the screen stays.
        RequestParams params = HttpParamsUtils.getX3Params(Api.getBikeBind(id));
        x.http().request(HttpMethod.DELETE, params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onAfterSuccessErr(JSONObject result, String msg) {
            }

            @Override
            public void onAfterFinished() {

            }
        });
    }

    //请求保存/修改车名
    private void postBikeInfo(final String carName) {
        // On success the bean and label take the new name and the dialog is dismissed. On an error
        // this code changes nothing and does not dismiss the dialog.
        JSONObject params = new JSONObject();
        params.put("id", id);
        params.put("carName", carName);
        RequestParams requestParams = HttpParamsUtils.getX3Params(Api.postBikeInfo(), params);
        x.http().post(requestParams, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                //显示车名
                notifyBean.userCarName = carName;
                ((TextView) mGroup.findViewById(R.id.tv_car_name)).setText(carName);
                if (modificationCarNameDialog != null) {
                    modificationCarNameDialog.dismiss();
                }
            }

            @Override
            public void onAfterSuccessErr(JSONObject result, String msg) {

            }

            @Override
            public void onAfterFinished() {

            }
        });
    }
}
