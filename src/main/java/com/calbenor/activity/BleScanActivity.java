/*
 * Scans for Bluetooth devices, keeps those whose advertised name contains one of a fixed set of
 * model markers, and lists them in a dialog fragment. The fragment reports a tapped device through
 * a listener that stores it in selectConnectDevice, and reports a connect flag through onResult.
 * onResult then picks the device screen from the name, passes the MAC and name as extras, and
 * closes this screen. An empty scan shows a failure view whose tap restarts the scan. isStopped,
 * toggled by onStart and onStop, keeps the dialog from being shown while the activity is stopped.
 */
package com.calbenor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.blankj.utilcode.util.LogUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.calbenor.R;
import com.calbenor.activity.car.DeviceOperationActivity;
import com.calbenor.activity.car.EB08Activity;
import com.calbenor.activity.car.ES09OperationActivity;
import com.calbenor.base.FatherActivity;
import com.calbenor.fragment.BleScanShowFragment;
import com.calbenor.view.RippleBackground;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import moe.codeest.enviews.ENRefreshView;

public class BleScanActivity extends FatherActivity implements View.OnClickListener, AAH_FabulousFragment.Callbacks {
    /**蓝牙扫描到的设备*/
    private List<BleDevice> bleDeviceList = new ArrayList<>();
    /**
     * Null until the first non-empty scan. onResult checks it to confirm a dialog exists, and
     * onConfigurationChanged uses it to re-show the dialog.
     */
    private BleScanShowFragment dialogFrag;
    private RippleBackground rippleBackground;
    private FloatingActionButton fab;
    /**
     * The last device chosen in the dialog; onResult does nothing while it is null or has no MAC.
     */
    private BleDevice selectConnectDevice;
    /**
     * Set in onStop and cleared in onStart. A scan that finishes in between does not show the
     * dialog, because showing a fragment after the state is saved throws IllegalStateException.
     */
    private boolean isStopped;
    private ENRefreshView viewSearchFail;
    private TextView tvSearchFailHint;
    private String carName; //入车名

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void initValues() {
        setSystemStatusBarColor(R.color.color_FFFFFF, true);
    }

    @Override
    protected void initView() {
        findViewById(R.id.icon_back).setOnClickListener(this);
        fab = findViewById(R.id.fab);
        rippleBackground = findViewById(R.id.content);

        viewSearchFail = findViewById(R.id.view_search_fail);
        tvSearchFailHint = findViewById(R.id.tv_search_fail_hint);
        viewSearchFail.setOnClickListener(this);
    }

    @Override
    protected void doOperate() {
        // Scanning starts here and is otherwise restarted only by tapping the failure view.
        bleScan();
    }

    private void judgeSdk() {
        int sdkInt = Build.VERSION.SDK_INT;
    }

    /**
     * Set configuration values for the dialog or bottom sheet
     */
    private void setBleDeviceDialog() {
        if (isStopped) return;
        dialogFrag = BleScanShowFragment.newInstance(bleDeviceList);
        LogUtils.json("BleScan-bleDevice-", "适配器大小: "+bleDeviceList.size());
        dialogFrag.setParentFab(fab);
        dialogFrag.setCancelable(false); //点击外部不销毁
        dialogFrag.show(getSupportFragmentManager(), dialogFrag.getTag());
        // The listener only records the choice; navigation waits for onResult.
        dialogFrag.selectDeviceListener(new BleScanShowFragment.OnSelectDeviceListener() {
            @Override
            public void selectDeviceListener(BleDevice bleDevice) {
                selectConnectDevice = bleDevice;
            }
        });
    }

    @Override
    public void onResult(Object result) {
        //是dialog点击返回的数据
        if (dialogFrag != null && result.toString().equals(BleScanShowFragment.FLAG_CONNECT_DEVICE)) {
            if (selectConnectDevice != null && selectConnectDevice.getMac() != null) {
                Intent intent = null;
                // Name groups are tested in order and the first match wins. getName is non-null
                // here because the scan filter drops devices without a name.
                if (selectConnectDevice.getName().contains("5TH WHEEL ES09") || selectConnectDevice.getName()
                        .contains("M0Robot") || selectConnectDevice.getName().contains("ES09")) {
                    intent = new Intent(this, ES09OperationActivity.class);
                    // Only this target also receives model=9 alongside the MAC and name.
                    intent.putExtra("model", 9);
                } else if (selectConnectDevice.getName().contains("51 WHELL ES11") || selectConnectDevice.getName()
                        .contains("5TH WHEEL ES11") || selectConnectDevice.getName().contains("5TH WHEEL ES11a") ||
                        selectConnectDevice.getName().contains("INVANTI ES11") || selectConnectDevice.getName()
                                .contains("ICOTECH ES80") || selectConnectDevice.getName().contains("ES12")|| selectConnectDevice.getName().contains("ES16")|| selectConnectDevice.getName().contains("GYROOR-ES16") || selectConnectDevice.getName().contains("ES15") || selectConnectDevice.getName().contains("ES14")) {
                    intent = new Intent(this, BindDeviceActivity.class);
                } else if (selectConnectDevice.getName().contains("Hi-D1") || selectConnectDevice.getName().contains("EB08")) {
                    intent = new Intent(this, EB08Activity.class);
                } else if (selectConnectDevice.getMac().equals("88:22:B2:07:20:EA") || selectConnectDevice.getMac().equals("88:22:B2:C8:29:DB") || selectConnectDevice.getName().equals("Chipsea_BLE")) {
                    intent = new Intent(this, InteriorBleTest.class);
                } else intent = new Intent(this, DeviceOperationActivity.class);

                intent.putExtra("deviceMac", selectConnectDevice.getMac());
                intent.putExtra("deviceName", selectConnectDevice.getName());
                startActivity(intent);
                // Finishing means backing out of the device screen does not return to this scan
                // screen.
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismissing and re-showing rebuilds the dialog under the new configuration. Nothing
        // happens if the dialog is not currently attached.
        if (dialogFrag != null && dialogFrag.isAdded()) {
            dialogFrag.dismiss();
            dialogFrag.show(getSupportFragmentManager(), dialogFrag.getTag());
        }
    }

    private void bleScan() {
        //蓝牙扫描
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (success) {
                    rippleBackground.startRippleAnimation();
                }
            }

            @Override
            public void onScanning(BleDevice result) {

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Devices without a name are dropped before matching. Matching is a case-sensitive
                // substring test, so a name that embeds a marker inside a longer string still
                // passes.
                for (int i = 0; i < scanResultList.size(); i++) {
                    if (scanResultList.get(i).getName() != null && !scanResultList.get(i).getName().isEmpty()) {
                        if (scanResultList.get(i).getName().contains("5TH WHEEL ES09") || scanResultList.get(i)
                                .getName().contains("M0Robot") || scanResultList.get(i).getName().contains("ES09") ||
                                scanResultList.get(i).getName().contains("51 WHELL ES11") || scanResultList.get(i)
                                        .getName().contains("5TH WHEEL ES11") || scanResultList.get(i).getName()
                                .contains("5TH WHEEL ES11a") || scanResultList.get(i).getName()
                                .contains("INVANTI ES11") || scanResultList.get(i).getName().contains("ICOTECH ES80") ||
                                scanResultList.get(i).getName().contains("Hi-D1") || scanResultList.get(i).getName()
                                .contains("EB08") || scanResultList.get(i).getName().contains("Tv610u") ||
                                scanResultList.get(i).getName().contains("ES12") ||
                                scanResultList.get(i).getName().contains("ES16") ||
                                scanResultList.get(i).getName().contains("GYROOR-ES16") ||
                                scanResultList.get(i).getName().contains("ES15") ||
                                scanResultList.get(i).getName().contains("ES14") ||
                                scanResultList.get(i).getName().contains("5TH WHEEL M1") ||
                                scanResultList.get(i).getName().contains("5TH WHEEL M2") ||
                                scanResultList.get(i).getName().contains("Hi-G1") ||
                                scanResultList.get(i).getName().contains("QINGZHOU") ) {
                            bleDeviceList.add(scanResultList.get(i));
                            LogUtils.json("BleScan-bleDevice-" + scanResultList.get(i).getName());
                        }
                    }
                }
                // A non-empty list opens the dialog, unless the activity is stopped. Otherwise the
                // scan hint is swapped for the no-device hint, the ripple stops, and the failure
                // view's animation runs.
                if (bleDeviceList.size() > 0) {
                    setBleDeviceDialog();
                } else {
                    findViewById(R.id.ll_no_scan_device_hint).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_scan_hint).setVisibility(View.GONE);
                    rippleBackground.stopRippleAnimation();
                    viewSearchFail.startRefresh();
                    tvSearchFailHint.setText(getString(R.string.no_scan_device_hint));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.view_search_fail:
                // A retry switches the hint to the scanning text and runs bleScan again, which
                // ends in the same dialog-or-failure branch.
                viewSearchFail.startRefresh();
                tvSearchFailHint.setText(getString(R.string.scan_in_progress));
                bleScan();
                break;
        }
    }
}
