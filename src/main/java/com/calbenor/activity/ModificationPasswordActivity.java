/*
 * Change-password screen with three fields, for the old, new and confirmed password, each with a
 * show/hide toggle. The confirm button checks the fields locally, then sends a PUT; on success it
 * shows a toast and closes. A link opens RetrievePasswordActivity for a forgotten password.
 */
package com.calbenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.network.Api;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.calbenor.utils.PasswordShowSwitch;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码
 */
public class ModificationPasswordActivity extends FatherActivity implements View.OnClickListener{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modification_password;
    }

    @Override
    protected void initValues() {
        // Fields and toggles are looked up here, and onClick and requestModificationPassword use
        // these references.
        etPassword = findViewById(R.id.et_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etOkPassword = findViewById(R.id.et_ok_password);

        ivOldPswToggle = findViewById(R.id.iv_old_pws_toggle);
        ivNewPswToggle = findViewById(R.id.iv_new_pws_toggle);
        ivOkPswToggle = findViewById(R.id.iv_ok_pws_toggle);

        ivOldPswToggle.setOnClickListener(this);
        ivNewPswToggle.setOnClickListener(this);
        ivOkPswToggle.setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_find_psw).setOnClickListener(this);
    }

    @Override
    protected void doOperate() {

    }

    @Override
    protected void initView() {
        setSystemStatusBarColor(R.color.color_FAFAFA, true);
    }

    private ImageView ivOldPswToggle,ivNewPswToggle,ivOkPswToggle;
    /**
     * Each flag starts false and flips on every tap of its toggle. The new value is passed to
     * PasswordShowSwitch together with that toggle's icon and field.
     */
    private boolean isOldPsw,isNewPsw,isOkPsw;
    private EditText etPassword,etNewPassword,etOkPassword;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_old_pws_toggle:
                isOldPsw = !isOldPsw;
                PasswordShowSwitch.TextShowSwitch(isOldPsw, ivOldPswToggle, etPassword);
                break;
            case R.id.iv_new_pws_toggle:
                isNewPsw = !isNewPsw;
                PasswordShowSwitch.TextShowSwitch(isNewPsw, ivNewPswToggle, etNewPassword);
                break;
            case R.id.iv_ok_pws_toggle:
                isOkPsw = !isOkPsw;
                PasswordShowSwitch.TextShowSwitch(isOkPsw, ivOkPswToggle,etOkPassword);
                break;
            case R.id.bt_ok:
                requestModificationPassword();
                break;
            case R.id.tv_find_psw:
                startActivity(new Intent(ModificationPasswordActivity.this, RetrievePasswordActivity.class));
                break;
        }
    }

    private void requestModificationPassword() {
        // Only the old password is checked for being empty. The new and confirm fields only have
        // to match, so two empty fields pass. The match compares untrimmed text, but the values
        // sent are trimmed.
        if (etPassword.getText().toString().isEmpty()){
            ToastUtils.showShort(getString(R.string.input_psw_hint));
            return;
        }

        if (!etNewPassword.getText().toString().equals(etOkPassword.getText().toString())) {
            ToastUtils.showShort(getString(R.string.verify_password_error));
            return;
        }
        JSONObject json = new JSONObject();
        json.put("oldPassword", etPassword.getText().toString().trim());
        // The confirm field is sent as password; after the check above, its text equals the new
        // field's text.
        json.put("password", etOkPassword.getText().toString().trim());

        RequestParams params = HttpParamsUtils.getX3Params(Api.putModificationPassword(), json);
        // On success a toast is shown and the screen closes. The error and finish callbacks do
        // nothing here, so the user stays on the screen.
        x.http().request(HttpMethod.PUT, params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                ToastUtils.showShort(R.string.operate_succeed);
                finish();
            }

            @Override
            public void onAfterSuccessErr(JSONObject result, String code) {
            }

            @Override
            public void onAfterFinished() {

            }
        });
    }


}
