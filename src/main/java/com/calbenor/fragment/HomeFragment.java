/*
 * Home screen with a strip of the user's bound devices loaded from the server, an auto-advancing
 * carousel of car pictures, a greeting, and a search button that leads to the Bluetooth scan
 * screen. A stored loginType decides whether the device list and user profile are fetched; for
 * loginType 1 the greeting comes from the WeChat login callback instead. Tapping a device opens an
 * operation screen chosen by its model code. The search button first needs Bluetooth on and the
 * required permissions. If any are missing, EasyPermissions asks for them and onPermissionsGranted
 * opens the scan screen once enough are held. The carousel keeps itself going, because each item
 * change posts the next scroll.
 */
package com.calbenor.fragment;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.clj.fastble.BleManager;
import com.calbenor.R;
import com.calbenor.activity.BleScanActivity;
import com.calbenor.activity.car.ES09OperationActivity;
import com.calbenor.activity.car.ES14OperationActivity;
import com.calbenor.activity.car.InvantiOperationActivity;
import com.calbenor.adapter.HomeCarAdapter;
import com.calbenor.adapter.MyDeviceAdapter;
import com.calbenor.base.FatherFragment;
import com.calbenor.bean.HomeCarBean;
import com.calbenor.bean.HomeCarItem;
import com.calbenor.bean.MyDeviceBean;
import com.calbenor.network.Api;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.calbenor.view.DiscreteScrollViewOptions;
import com.calbenor.view.HorizontalListView;
import com.calbenor.wxapi.WXEntryActivity;
import com.calbenor.wxapi.WeChatCallBack;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.List;

import moe.codeest.enviews.ENSearchView;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class HomeFragment extends FatherFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, WeChatCallBack {

    private ENSearchView searchView;
    private List<HomeCarItem> data;
    private DiscreteScrollView itemPicker;
    private HomeCarBean homeCarBean;
    /**
     * Wraps the car adapter so positions run on past the last car. getRealPosition and
     * getClosestPosition map between wrapped positions and indexes into data.
     */
    private InfiniteScrollAdapter<?> infiniteAdapter;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /*
     * findViewById 初始化控件
     * */
    @Override
    protected void initView() {
        searchView = mGroup.findViewById(R.id.view_search);
        itemPicker = mGroup.findViewById(R.id.item_picker);
        searchView.setOnClickListener(this);
        // Registers this fragment for WeChat login results, which arrive in WeChatLogin.
        WXEntryActivity.setWeChatCallBack(this);

        listView = mGroup.findViewById(R.id.listView);
        myDeviceAdapter = new MyDeviceAdapter(mContext);
        listView.setAdapter(myDeviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Model codes map to screens: S9 opens the ES09 screen with model 2, S1, S2, S4
                // and S5 open the Invanti screen, and S3 opens the ES14 screen.
                String modelCode = myDeviceAdapter.getData().get(position).modelCode;
                if (modelCode.equals("S9")) {
                    intent = new Intent(mContext, ES09OperationActivity.class);
                    intent.putExtra("model", 2);
                } else if (modelCode.equals("S1") || modelCode.equals("S5") || modelCode.equals("S2") || modelCode.equals("S4")) {
                    intent = new Intent(mContext, InvantiOperationActivity.class);
                } else if (modelCode.equals("S3")) {
                    intent = new Intent(mContext, ES14OperationActivity.class);
                }
                // 未知型号不跳转
                if (intent == null) {
                    return;
                }
                // The tapped entry's MAC, name and server id go to the chosen screen; the id
                // travels under the key "data".
                intent.putExtra("deviceMac", myDeviceAdapter.getData().get(position).bluetooth);
                intent.putExtra("deviceName", myDeviceAdapter.getData().get(position).carName);
                intent.putExtra("data", myDeviceAdapter.getData().get(position).id);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the bound devices every time the fragment resumes, except for a WeChat user
        // (loginType 1), so unbinding or renaming on another screen shows up on return.
        if (SPUtils.getInstance().getInt("loginType") != 1) {
            request();
        }
    }

    private HorizontalListView listView;
    private MyDeviceAdapter myDeviceAdapter;

    private void request() {//获取已绑定设备
        // Redraws the current list right away, so it stays on screen while the new one loads.
        if (myDeviceAdapter != null && myDeviceAdapter.getData() != null) {
            myDeviceAdapter.notifyDataSetChanged();
        }
        RequestParams params = HttpParamsUtils.getX3Params(Api.getMyBindDevice());
        x.http().get(params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                // The "data" array is serialized again and parsed into MyDeviceBean objects, which
                // replace the list. A failed request leaves the previous list in place.
                myDeviceAdapter.setDatas(JSONArray.parseArray(result.getJSONArray("data").toJSONString(), MyDeviceBean.class));
            }

            @Override
            public void onAfterSuccessErr(JSONObject result, String errorMsg) {

            }

            @Override
            public void onAfterFinished() {
            }
        });
    }

    /*
     * 微信登录回调
     * */
    @Override
    public void WeChatLogin(String openId, String nickName, int sex, String headImg, String unionId) {
        // Both values are stored before the label is set, so the greeting reads back the nickname
        // just saved.
        SPUtils.getInstance().put("nickName", nickName);
        SPUtils.getInstance().put("headImg", headImg);
        ((TextView) mGroup.findViewById(R.id.tv_name)).setText(mContext.getResources().getString(R.string.hello) + " " + SPUtils.getInstance().getString("nickName"));
    }

    /*
     * 设置页面的绘制，初始化操作
     * */
    @Override
    protected void setUpView() {
        // Same loginType rule as onResume: for loginType 1 no profile request is made, and
        // WeChatLogin sets the greeting instead.
        if (SPUtils.getInstance().getInt("loginType") != 1) {
            requestUserInfo();
        }
        //1.5秒后启动搜索动画
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.start();
            }
        }, 1500);


        // The carousel shows the fixed car list from HomeCarBean, not the bound devices.
        homeCarBean = HomeCarBean.get();
        data = homeCarBean.getData();

        itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
        itemPicker.addOnItemChangedListener(this);
        infiniteAdapter = InfiniteScrollAdapter.wrap(new HomeCarAdapter(data, mContext));

        itemPicker.setAdapter(infiniteAdapter);
        itemPicker.setItemTransitionTimeMillis(DiscreteScrollViewOptions.getTransitionTime());
        // Items away from the centre shrink about their own centre, down to 0.3 of full size.
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.3f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_search://搜索
                // 蓝牙是否开启
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    if (BleManager.getInstance().isBlueEnable()) {
                        //判断权限是否已授权
                        String[] perms = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            startActivity(new Intent(mContext, BleScanActivity.class));
                        } else {
                            // EasyPermissions shows the rationale and these button texts before
                            // the system permission prompt appears.
                            EasyPermissions.requestPermissions(
                                    new PermissionRequest.Builder(this, 4, perms)
                                            .setRationale(getResources().getString(R.string.permission_declaration))
                                            .setNegativeButtonText(getResources().getString(R.string.permission_no))
                                            .setPositiveButtonText(getResources().getString(R.string.permission_ok))
                                            .build());
                        }
                    } else {
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                    }
                } else {
                    if (BleManager.getInstance().isBlueEnable()) {
                        //判断权限是否已授权
                        String[] perms = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION,
                                BLUETOOTH_CONNECT, BLUETOOTH_SCAN, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            startActivity(new Intent(mContext, BleScanActivity.class));
                        } else {
                            EasyPermissions.requestPermissions(
                                    new PermissionRequest.Builder(this, 4, perms)
                                            .setRationale(getResources().getString(R.string.permission_declaration))
                                            .setNegativeButtonText(getResources().getString(R.string.permission_no))
                                            .setPositiveButtonText(getResources().getString(R.string.permission_ok))
                                            .build());
                        }
                    } else {
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                    }
                }
                break;
        }
    }

    /*
     * 权限回调
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which splits it into onPermissionsGranted and
        // onPermissionsDenied calls.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // EasyPermissions calls this with whichever permissions were granted. The scan screen
        // opens only once scanning may run: location, and from Android 12 Bluetooth connect and
        // scan, are granted (storage is not needed for it). The request code is not checked.
        if (null == perms || perms.size() <= 0 || !EasyPermissions.hasPermissions(mContext, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !EasyPermissions.hasPermissions(mContext, BLUETOOTH_CONNECT, BLUETOOTH_SCAN)) {
            return;
        }

        // Builds a log line from the granted list; for example [A, B] becomes "Permissions-A,B,".
        // trim removes only whitespace, so the last comma stays.
        StringBuffer stringBuffer = new StringBuffer();
        for (String perm : perms) {
            stringBuffer.append(perm);
            stringBuffer.append(",");
        }
        startActivity(new Intent(mContext, BleScanActivity.class));
        LogUtil.e("Permissions-" + stringBuffer.toString().trim());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // Some permissions have been denied

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
            return;
        }

    }

    /**
     * Shared between onCurrentItemChanged and its delayed runnable; the runnable reads
     * targetAdapterPosition when it runs, not when it was posted.
     */
    private int positionInDataSet;
    private int targetAdapterPosition;
    private final Handler carouselHandler = new Handler();

    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        // Maps the wrapped position back to a car index, then to the nearest wrapped position for
        // that car. For example, with 3 cars and real index 2 this gives a nearby position p; the
        // next scroll goes to p+1, which shows car 0.
        positionInDataSet = infiniteAdapter.getRealPosition(adapterPosition);
        targetAdapterPosition = infiniteAdapter.getClosestPosition(positionInDataSet);
        //1.5秒后滚动到下一项
        carouselHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each finished scroll calls onCurrentItemChanged again, which posts the next
                // step. The carousel therefore advances every 1.5 s plus the scroll time, with no
                // end condition.
                targetAdapterPosition++;
                itemPicker.smoothScrollToPosition(targetAdapterPosition);
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending carousel steps so that none scrolls the view after the fragment is
        // destroyed.
        carouselHandler.removeCallbacksAndMessages(null);
    }

    private void requestUserInfo() {//获取用户信息接口
        RequestParams params = HttpParamsUtils.getX3Params(Api.getUserInfo());
        x.http().get(params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                JSONObject data = result.getJSONObject("data");
                // A response without "data" leaves the stored values and the greeting unchanged.
                if (data != null) {
                    // Each profile field is copied into SPUtils storage under its own key, and the
                    // greeting then reads the stored nickname back.
                    SPUtils.getInstance().put("id", data.getString("id"));
                    SPUtils.getInstance().put("phone", data.getString("phone"));
                    SPUtils.getInstance().put("email", data.getString("email"));
                    SPUtils.getInstance().put("nickName", data.getString("nickName"));
                    SPUtils.getInstance().put("headImg", data.getString("headImg"));
                    SPUtils.getInstance().put("gender", data.getString("gender"));
                    SPUtils.getInstance().put("birthday", data.getString("birthday"));
                    SPUtils.getInstance().put("country", data.getString("country"));
                    SPUtils.getInstance().put("city", data.getString("city"));
                    SPUtils.getInstance().put("registerTime", data.getString("registerTime"));
                    SPUtils.getInstance().put("lastActiveTime", data.getString("lastActiveTime"));
                    SPUtils.getInstance().put("status", data.getString("status"));
                    ((TextView) mGroup.findViewById(R.id.tv_name)).setText(mContext.getResources().getString(R.string.hello) + " " + SPUtils.getInstance().getString("nickName"));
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
