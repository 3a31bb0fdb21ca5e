/*
 * Settings menu for one connected ES14 scooter: it shows the device name, MAC and switch states,
 * turns taps into Bluetooth commands, and sends unbind and rename requests to the server. Each
 * toggle row asks the API_BLE object for a command byte list, keeps it in sendData and passes its
 * byte array to bleWrite, which writes it to the device and resends sendData on most failures.
 * Switch states and version strings change only when upView is called from outside. upView also
 * sets isZeroStartOpen and the two version fields that the zero-start and version rows read. A
 * successful unbind finishes the host activity; a successful rename updates the name label.
 */
package com.calbenor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.mylibrary.API_BLE;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.R;
import com.calbenor.activity.ES14OtaActivity;
import com.calbenor.activity.ES14SetAmbientLightingActivity;
import com.calbenor.base.FatherFragment;
import com.calbenor.dialog.CommonDialog;
import com.calbenor.dialog.DialogUtils;
import com.calbenor.network.Api;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.calbenor.utils.ByteUtils;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;

import java.util.ArrayList;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ES14MenuFragment extends FatherFragment implements View.OnClickListener {

    private ImageView ivKm, ivMph, ivStartState, ivStart;
    private BleDevice bleDevice;
    private CommonDialog modificationCarNameDialog;
    private String id;
    CommonDialog dialog;
    private Handler handler = new Handler();
    private TextView tvVersions, tvSdk;
    /**
     * Last zero-start state passed to upView. In onClick, true sends the toggle at once and false
     * shows a confirmation dialog first. It starts false, so before the first upView the dialog
     * always appears.
     */
    boolean isZeroStartOpen;
    int versions;
    /**
     * Firmware version string supplied by upView and passed unchanged to the OTA screen as the
     * "versionBle" extra; it is null until upView runs.
     */
    String versionBle;
    /**
     * Software version read from API_BLE in upView and sent as the "version" extra; it is also
     * null until upView has run.
     */
    String version;
    private API_BLE _apiBLE;
    /**
     * Most recent command built in onClick. bleWrite's failure callback converts this field again
     * rather than its own argument, so a resend repeats whatever command was built last.
     */
    private ArrayList<Byte> sendData = null;
    private FlowingDrawer flowingDrawer;
    private boolean isStartState, isStartMode;

    public ES14MenuFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the device, the command builder and the server-side bike id; the Context argument is
     * not stored. The no-argument constructor leaves all three null, while initView reads
     * bleDevice straight away.
     */
    public ES14MenuFragment(Context context, API_BLE _apiBLE, BleDevice bleDevice, String id) {
        this.bleDevice = bleDevice;
        this._apiBLE = _apiBLE;
        this.id = id;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_es14_menu;
    }

    /*
     * findViewById 初始化控件
     * */
    @Override
    protected void initView() {
        ivKm = mGroup.findViewById(R.id.iv_km);
        ivMph = mGroup.findViewById(R.id.iv_mph);
        ivStartState = mGroup.findViewById(R.id.iv_startState);
        ivStart = mGroup.findViewById(R.id.iv_start);
        ((TextView) mGroup.findViewById(R.id.tv_car_name)).setText(bleDevice.getName());
        tvVersions = mGroup.findViewById(R.id.tv_versions);
        ((TextView) mGroup.findViewById(R.id.tv_mac)).setText(bleDevice.getMac());
        mGroup.findViewById(R.id.rl_km).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_mph).setOnClickListener(this);
        mGroup.findViewById(R.id.rl).setOnClickListener(this);
        mGroup.findViewById(R.id.Unlink).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_restore_settings).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_versions).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_modification_name).setOnClickListener(this);
        mGroup.findViewById(R.id.rl_cruiseControlState).setOnClickListener(this);
        mGroup.findViewById(R.id.ll_MoodlightSettings).setOnClickListener(this);
        mGroup.findViewById(R.id.tv_zero_start).setOnClickListener(this);
        // The restore-settings and ambient-light rows get click listeners but are hidden here, so
        // a tap cannot reach their onClick cases while they stay hidden.
        mGroup.findViewById(R.id.rl_restore_settings).setVisibility(View.GONE);
        mGroup.findViewById(R.id.ll_MoodlightSettings).setVisibility(View.GONE);


        tvSdk = mGroup.findViewById(R.id.tv_sdk_versions);
        // A name such as "ES14d-01" matches and hides the cruise-control row; a bare "ES14" does
        // not match.
        if (bleDevice.getName().contains("ES14c") || bleDevice.getName().contains("ES14d")) {
            mGroup.findViewById(R.id.rl_cruiseControlState).setVisibility(View.GONE);
        }
    }

    /*
     * 更新页面
     * */
    public void upView(boolean isZeroStartOpen, boolean isStartState, boolean isMph, String versionBle) {

        if (isZeroStartOpen) {
            ivStart.setBackgroundResource(R.drawable.icon_open_);
        } else {
            ivStart.setBackgroundResource(R.drawable.icon_close_);
        }
        if (isStartState) {
            ivStartState.setBackgroundResource(R.drawable.icon_open_);
        } else {
            ivStartState.setBackgroundResource(R.drawable.icon_close_);
        }
        if (isMph) {
            ivMph.setVisibility(View.VISIBLE);
            ivKm.setVisibility(View.GONE);
        } else {
            ivKm.setVisibility(View.VISIBLE);
            ivMph.setVisibility(View.GONE);
        }
        // These strings are stored for the version row. The SDK version is shown as text, and "" +
        // converts a non-string result.
        this.versionBle = versionBle;
        version = _apiBLE.GetSoftwareVer();
        tvSdk.setText("" + _apiBLE.GetVersionSDK());
        this.isZeroStartOpen = isZeroStartOpen;
    }

    /*
     * 设置页面的绘制，初始化操作
     * */
    @Override
    protected void setUpView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_km:
            case R.id.rl_mph:
                // Both unit rows send the same toggle command, so tapping either one flips the
                // unit. The km/mph marks change only when upView reports the new state.
                sendData = _apiBLE.SwichUnit();
                bleWrite(ByteUtils.listToByte(sendData));
                break;
            case R.id.rl://零起步开关
                // When zero-start is already on, the toggle goes out at once and the return skips
                // the dialog. Turning it on needs confirmation first.
                if (isZeroStartOpen) {
                    sendData = _apiBLE.SwichZeroStartState();
                    bleWrite(ByteUtils.listToByte(sendData));
                    return;
                }
                dialog = DialogUtils.getZeroStartDialog(mContext, getResources().getString(R.string.zero_start_hint2),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.confirm), new DialogUtils.SelectInfo() {
                            @Override
                            public void getSelectInfo(int index) {
                                // Only index 1 sends the toggle; any other selection closes the
                                // choice without writing.
                                if (index == 1) {
                                    sendData = _apiBLE.SwichZeroStartState();
                                    bleWrite(ByteUtils.listToByte(sendData));
                                }
                            }
                        });
                dialog.show();
                break;
            case R.id.Unlink://解绑
                dialog = DialogUtils.getUnlinkDeviceDialog(getActivity(), new DialogUtils.SelectInfo() {
                    @Override
                    public void getSelectInfo(int index) {
                        // Only index 1 starts the unbind request; nothing is sent otherwise.
                        if (1 == index) {
                            request();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.rl_modification_name://弹出修改车名字框
                modificationCarNameDialog = DialogUtils.getModificationCarNameDialog(getActivity(), new DialogUtils.NameInterface() {
                    @Override
                    public void setName(String carName) {
                        // The dialog hands over the typed name and stays open until the server
                        // accepts it, at which point postBikeInfo dismisses it.
                        postBikeInfo(carName);//提交网络请求设置车名字
                    }
                });
                modificationCarNameDialog.show();
                break;
            case R.id.rl_versions:
                Intent intent = new Intent(mContext, ES14OtaActivity.class);
                // Both extras hold the values from the last upView call, or null if upView has not
                // run.
                intent.putExtra("versionBle", versionBle);
                intent.putExtra("version", version);
                startActivity(intent);
                break;
            case R.id.rl_cruiseControlState:
                sendData = _apiBLE.SwichCruiseControlState();
                bleWrite(ByteUtils.listToByte(sendData));
                break;
            case R.id.ll_MoodlightSettings://环境灯设置
                Intent intent2 = new Intent(mContext, ES14SetAmbientLightingActivity.class);
                // Passes the BleDevice itself, so the lighting screen addresses the same device.
                intent2.putExtra("bleDevice", bleDevice);
                startActivity(intent2);
                break;
            case R.id.tv_zero_start://零起步提示
                // Information-only dialog: it has an empty cancel text and a callback that ignores
                // the choice.
                dialog = DialogUtils.getZeroStartDialog(mContext, getResources().getString(R.string.zero_start_hint),
                        "",
                        getResources().getString(R.string.ok), new DialogUtils.SelectInfo() {
                            @Override
                            public void getSelectInfo(int index) {

                            }
                        });
                dialog.show();
                break;
        }
    }

    /*
     * 写入数据
     * */
    public void bleWrite(byte[] sendData) {
        // A null array is dropped without writing anything.
        if (sendData == null) {
            return;
        }
        // The two UUID strings name the service and the characteristic that the command is written
        // to.
        BleManager.getInstance().write(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                sendData,
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // 发送数据到设备成功（分包发送的情况下，可以通过方法中返回的参数可以查看发送进度）

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // 发送数据到设备失败，重新发送
                        if (exception.getCode() != 102) {
                            // Any failure whose code is not 102 resends the command held in the
                            // field. Each failed retry calls back here again, so retries go on
                            // until a write succeeds or fails with code 102.
                            bleWrite(ByteUtils.listToByte(ES14MenuFragment.this.sendData));
                        }
                    }
                });
    }

    /*
     * 显示加载框，2.5秒后关闭
     * */
    private void showDialog() {
        final CommonDialog dialog = DialogUtils.getLoadingDialog(mContext, false);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2500);
    }

    private void request() {//解绑绑定
        // The bind URL is built from this bike's id and sent as a DELETE; the error callbacks do
        // nothing, so a failed unbind leaves the screen open.
        RequestParams params = HttpParamsUtils.getX3Params(Api.getBikeBind(id));
        x.http().request(HttpMethod.DELETE, params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                // The response may arrive after the fragment is detached, when getActivity returns
                // null; in that case nothing is finished.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onAfterSuccessErr(JSONObject result, String errorMsg) {

            }

            @Override
            public void onAfterFinished() {

            }
        });
    }

    private void postBikeInfo(String carName) {//修改电单车的信息
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("id", id);
        jsonParam.put("carName", carName);
        // The body carries the bike id and the new name. On error the callbacks do nothing, so the
        // dialog stays open and the label keeps the old name.
        RequestParams params = HttpParamsUtils.getX3Params(Api.postBikeInfo(), jsonParam);
        x.http().post(params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                ((TextView) mGroup.findViewById(R.id.tv_car_name)).setText(carName);
                if (modificationCarNameDialog != null) {
                    modificationCarNameDialog.dismiss();
                }
            }

            @Override
            public void onAfterSuccessErr(JSONObject result, String errorMsg) {

            }

            @Override
            public void onAfterFinished() {

            }
        });
    }
}
