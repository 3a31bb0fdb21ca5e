/*
 * Binds a scanned Bluetooth device to the user's account. The MAC and advertised name arrive as
 * intent extras, the user may type a display name, and pressing OK has request() post them to the
 * bind endpoint as a fastjson body. The type and model codes are chosen from markers in the device
 * name, and the screen closes only when the server reports success.
 */
package com.calbenor.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.network.Api;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindDeviceActivity extends FatherActivity {
    private String deviceName, mac;
    private EditText etName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_device;
    }

    @Override
    protected void initValues() {
        setSystemStatusBarColor(R.color.color_FFFFFF,true);
        // request() depends on both extras: a null MAC skips the request entirely, and deviceName
        // serves as the field hint and as the fallback car name.
        deviceName = getIntent().getStringExtra("deviceName");
        mac = getIntent().getStringExtra("deviceMac");
        etName = findViewById(R.id.et_name);
        etName.setHint(deviceName);
        //返回
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
    }


    private void request() {
        if (mac != null) {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("bt", mac);
            jsonParam.put("btName", deviceName);
            // A blank field sends the advertised name as carName; e.g. a device advertised as X
            // with nothing typed is bound as X.
            if (TextUtils.isEmpty(etName.getText().toString()))
                jsonParam.put("carName", deviceName);
            else jsonParam.put("carName", etName.getText().toString());
            // Branches are tested in order and the first substring match wins. For example, a name
            // matching the second branch sends btTypeId 4 with modelCode S1, and the three type-7
            // branches differ only in modelCode. A name matching none of them sends neither field.
            if (deviceName.contains("ES09")) {
                jsonParam.put("btTypeId", "5");
                jsonParam.put("modelCode", "S9");
                // Only this branch sends a serial number, read from the "data" extra; the value is
                // null when the launching intent did not supply it.
                jsonParam.put("sn", getIntent().getStringExtra("data"));
            } else if (deviceName.contains("ES11") || deviceName.contains("ICOTECH ES80")) {
                jsonParam.put("btTypeId", "4");
                jsonParam.put("modelCode", "S1");
            }else if (deviceName.contains("ES16")) {
                jsonParam.put("btTypeId", "7");
                jsonParam.put("modelCode", "S5");
            }else if (deviceName.contains("ES14")) {
                jsonParam.put("btTypeId", "6");
                jsonParam.put("modelCode", "S3");
            }else if (deviceName.contains("ES12")) {
                jsonParam.put("btTypeId", "7");
                jsonParam.put("modelCode", "S2");
            }else if (deviceName.contains("ES15")) {
                jsonParam.put("btTypeId", "7");
                jsonParam.put("modelCode", "S4");
            }
            RequestParams requestParams = HttpParamsUtils.getX3ParamsObject(Api.postBikeBind(), jsonParam);
            // Only success closes the screen. On a server error or on completion nothing happens,
            // so the user stays here and can press OK again.
            x.http().post(requestParams, new XCallBack() {
                @Override
                public void onAfterSuccessOk(JSONObject result) {
                    finish();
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

    @Override
    protected void doOperate() {

    }

}
