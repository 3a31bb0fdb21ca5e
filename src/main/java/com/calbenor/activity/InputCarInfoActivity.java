/*
 * A form for registering a bike record. Model and region are chosen from dialogs, and the SN and
 * MAC are typed in. The OK button checks model, region and MAC in that order, then posts all four
 * as JSON. After a successful post only the SN is cleared, so the next entry keeps the other
 * values. The dialogs write their choice straight into tvCarType and tvVersions, and request reads
 * them back from there.
 */
package com.calbenor.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.dialog.CommonDialog;
import com.calbenor.dialog.DialogUtils;
import com.calbenor.network.XCallBack;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class InputCarInfoActivity extends FatherActivity implements View.OnClickListener {

    private EditText etMac, etSn;
    private TextView tvCarType, tvVersions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_car_info;
    }

    @Override
    protected void initValues() {


    }

    @Override
    protected void initView() {
        findViewById(R.id.rl_car_type).setOnClickListener(this);
        findViewById(R.id.rl_versions).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        etSn = findViewById(R.id.et_sn);
        etMac = findViewById(R.id.et_mac);
        tvCarType = findViewById(R.id.tv_car_type);
        tvVersions = findViewById(R.id.tv_versions);
    }

    @Override
    protected void doOperate() {
        // The status bar colour is set in doOperate here, not in initValues as on other screens.
        setSystemStatusBarColor(R.color.color_FFFFFF, true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_car_type:
                showCarTypeDialog();
                break;
            case R.id.rl_versions:
                showCarVersionsDialog();
                break;
            case R.id.bt_ok:
                request();
                break;
        }
    }

    private void showCarTypeDialog() {
        final CommonDialog dialog = DialogUtils.getSelectCarTypeDialog(this);
        final TextView itemOne = dialog.findViewById(R.id.item_one);
        final TextView itemTwo = dialog.findViewById(R.id.item_two);
        itemOne.setText("G1");
        itemTwo.setText("G1Pro");
        // Only two models are offered, so the third item is hidden.
        dialog.findViewById(R.id.item_three).setVisibility(View.GONE);
        itemOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCarType.setText(itemOne.getText());
                dialog.dismiss();
            }
        });
        itemTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCarType.setText(itemTwo.getText());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showCarVersionsDialog() {
        final CommonDialog dialog = DialogUtils.getSelectCarVersionsDialog(this);
        final TextView itemOne = dialog.findViewById(R.id.item_one);
        final TextView itemTwo = dialog.findViewById(R.id.item_two);
        final TextView itemThree = dialog.findViewById(R.id.item_three);
        // The region dialog needs three options, so the third item is explicitly made visible.
        itemThree.setVisibility(View.VISIBLE);
        itemOne.setText("CE");
        itemTwo.setText("UL");
        itemThree.setText("China");
        itemOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvVersions.setText(itemOne.getText());
                dialog.dismiss();
            }
        });
        itemTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvVersions.setText(itemTwo.getText());
                dialog.dismiss();
            }
        });
        itemThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvVersions.setText(itemThree.getText());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void request() {
        // Checks stop at the first empty field and show a toast. The SN is never checked, so an
        // empty SN is sent as "".
        if (TextUtils.isEmpty(tvCarType.getText())) {
            ToastUtils.showLong("请选择车辆型号");
            return;
        }
        if (TextUtils.isEmpty(tvVersions.getText())) {
            ToastUtils.showLong("请选择地区版本");
            return;
        }
        // The MAC is trimmed before the empty check, so whitespace alone counts as empty.
        if (TextUtils.isEmpty(etMac.getText().toString().trim())) {
            ToastUtils.showLong("请输入mac地址");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // areaCode comes from the region selection and modelCode from the model selection. All
        // values are sent trimmed.
        jsonObject.put("areaCode", tvVersions.getText().toString().trim());
        jsonObject.put("modelCode", tvCarType.getText().toString().trim());
        jsonObject.put("sn", etSn.getText().toString().trim());
        jsonObject.put("bluetooth", etMac.getText().toString().trim());
        // The base URL comes from the calbenor.baseUrl system property, or a built-in default
        // ending in "/". The endpoint path is appended directly.
        RequestParams params = new RequestParams(System.getProperty("calbenor.baseUrl", "http://api.example/") + "bike/bike/add/info");
        // The connection attempt gives up after 15000 ms.
        params.setConnectTimeout(15000);
        params.addHeader("Content-Type", "application/json");
        // The body is the raw JSON text, matching the Content-Type header set above.
        params.setBodyContent(jsonObject.toJSONString());
        x.http().post(params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject jsonObject) {
                ToastUtils.showLong("录入成功");
                // Only the SN is cleared, so model, region and MAC stay filled for the next entry.
                etSn.setText("");
            }

            @Override
            public void onAfterSuccessErr(JSONObject jsonObject, String msg) {
                // On failure all fields are kept, so the same entry can be submitted again.
                ToastUtils.showLong("录入失败");
            }

            @Override
            public void onAfterFinished() {
            }
        });
    }


}
