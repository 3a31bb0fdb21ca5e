/*
 * Runs a password-recovery screen whose bt_ok action depends on the inherited mode field: 0
 * verifies a phone with an SMS code, 1 sets a new password for that verified phone, and 2 asks the
 * server to start recovery for an email address. initView starts in mode 2 with the email section
 * shown and the phone section hidden. A successful phone check saves account and code, swaps
 * ll_mobile for ll_psw and sets mode to 1, so the next bt_ok tap sends those saved values with the
 * new password. etImageCode carries the captcha uuid as its tag and is handed to
 * CommonRequest.getVerificationCode.
 */
package com.calbenor.activity;

import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.network.Api;
import com.calbenor.network.CommonRequest;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.calbenor.utils.PasswordShowSwitch;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The type Retrieve password activity.
 *
 * @说明 找回密码
 */
public class RetrievePasswordActivity extends FatherActivity implements View.OnClickListener {

    private ImageView ivPwsToggle;
    private ImageView ivOkPwsToggle;
    /**
     * Both start false and are flipped on each tap before PasswordShowSwitch is called.
     */
    private boolean pwsToggleShow;
    private boolean okPwsToggleShow;
    private EditText etAccount;
    private EditText etImageCode;
    private EditText etPassword;
    private TextView tvSendCode;
    private EditText etOkPassword;
    private ImageView ivImageCode;
    private EditText etCode;
    /**
     * account and code are saved by requestVerifyMobile and reused by requestMobileFind, so the
     * PUT carries the values that passed verification even if the fields are edited afterwards.
     */
    private String account;
    private EditText etEmailAccount;
    private String code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_retrieve_password;
    }

    @Override
    protected void initValues() {
        // The captcha is requested here, before any click. Its uuid must be on etImageCode before
        // tv_sand_code is used.
        setSystemStatusBarColor(R.color.color_FFFFFF, true);
        setImageCaptcha();
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_code_switch).setOnClickListener(this);
        findViewById(R.id.tv_sand_code).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_pws_toggle).setOnClickListener(this);
        findViewById(R.id.rl_ok_pws_toggle).setOnClickListener(this);
        findViewById(R.id.tv_email_find_psw).setOnClickListener(this);
        ivPwsToggle = findViewById(R.id.iv_pws_toggle);
        etPassword = findViewById(R.id.et_password);
        ivOkPwsToggle = findViewById(R.id.iv_ok_pws_toggle);
        etOkPassword = findViewById(R.id.et_ok_password);
        tvSendCode = findViewById(R.id.tv_sand_code);
        etImageCode = findViewById(R.id.et_image_cede);
        etAccount = findViewById(R.id.et_verification_login_account);
        etCode = findViewById(R.id.et_code);
        ivImageCode = findViewById(R.id.iv_image_code);
        etEmailAccount = findViewById(R.id.et_email_account);
        // Mode 2 and the email layout are set together because bt_ok dispatches on mode, so they
        // must agree.
        mode = 2;
        findViewById(R.id.ll_mobile).setVisibility(View.GONE);
        findViewById(R.id.tv_email_find_psw).setVisibility(View.GONE);
        findViewById(R.id.ll_email_find).setVisibility(View.VISIBLE);
    }

    @Override
    protected void doOperate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // A mode outside 0 to 2 matches no case, and the tap does nothing.
                switch (mode) {
                    case 0:
                        requestVerifyMobile();
                        break;

                    case 1:
                        requestMobileFind();
                        break;

                    case 2:
                        requestEmailFind();
                        break;
                }
                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_ok_pws_toggle:
                okPwsToggleShow = !okPwsToggleShow;
                PasswordShowSwitch.TextShowSwitch(okPwsToggleShow, ivOkPwsToggle, etOkPassword);
                break;

            case R.id.rl_pws_toggle:
                pwsToggleShow = !pwsToggleShow;
                PasswordShowSwitch.TextShowSwitch(pwsToggleShow, ivPwsToggle, etPassword);
                break;

            case R.id.tv_sand_code:
                // The captcha field, the phone field and the send button are handed to
                // CommonRequest as views, not as text.
                CommonRequest.getVerificationCode(this, tvSendCode, etImageCode, etAccount, 3);
                break;

            case R.id.tv_code_switch:
                setImageCaptcha();
                break;

            case R.id.tv_email_find_psw:
                // Same setup as the end of initView, returning the screen to email recovery.
                mode = 2;
                findViewById(R.id.ll_mobile).setVisibility(View.GONE);
                findViewById(R.id.tv_email_find_psw).setVisibility(View.GONE);
                findViewById(R.id.ll_email_find).setVisibility(View.VISIBLE);
                break;
        }
    }

    // 设置图形验证码
    private void setImageCaptcha() {
        CommonRequest.requestImageCaptcha(new CommonRequest.jsonData() {
            @Override
            public void getData(JSONObject data) {
                // A null data object leaves the previous image and uuid in place.
                if (data != null) {
                    // The uuid stays in the tag so the SMS request can pair it with the typed
                    // captcha; each refresh replaces it.
                    etImageCode.setTag(data.getString("uuid"));
                    byte[] decode = Base64.decode(data.getString("img"), Base64.DEFAULT);
                    Glide.with(RetrievePasswordActivity.this).load(decode).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(ivImageCode);
                }
            }
        });
    }

    // 校验手机
    private void requestVerifyMobile() {
        account = etAccount.getText().toString().trim();
        code = etCode.getText().toString().trim();
        // The phone is checked before the code, so with both empty only the phone toast appears.
        if (account.isEmpty()) {
            ToastUtils.showShort(R.string.input_phone_hint);
            return;
        }
        if (code.isEmpty()) {
            ToastUtils.showShort(R.string.input_phone_code_hint);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", account);
        jsonObject.put("code", code);
        RequestParams x3Params = HttpParamsUtils.getX3Params(Api.postVerifyMobile(), jsonObject);
        x.http().post(x3Params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject jsonObject) {
                // Only a success reply moves the screen on; mode 1 routes the next bt_ok tap to
                // requestMobileFind.
                findViewById(R.id.ll_mobile).setVisibility(View.GONE);
                findViewById(R.id.ll_psw).setVisibility(View.VISIBLE);
                mode = 1;
            }

            @Override
            public void onAfterSuccessErr(JSONObject jsonObject, String errMsg) {

            }

            @Override
            public void onAfterFinished() {

            }
        });
    }

    // 设置手机找回密码
    private void requestMobileFind() {
        // Both passwords are compared and sent untrimmed, unlike the trimmed account and code
        // saved earlier.
        if (!etPassword.getText().toString().equals(etOkPassword.getText().toString())) {
            ToastUtils.showShort(getString(R.string.verify_password_error));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("phone", account);
        jsonObject.put("password", etOkPassword.getText().toString());
        RequestParams x3Params = HttpParamsUtils.getX3Params(Api.putMobileFindPsw(), jsonObject);
        // Sent with HTTP PUT, unlike the POST and GET requests elsewhere on this screen.
        x.http().request(HttpMethod.PUT, x3Params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject jsonObject) {
                ToastUtils.showShort(R.string.operate_succeed);
                finish();
            }

            @Override
            public void onAfterSuccessErr(JSONObject jsonObject, String errMsg) {

            }

            @Override
            public void onAfterFinished() {

            }
        });
    }

    // 设置邮箱找回密码
    private void requestEmailFind() {
        // The only email check is that the trimmed text contains an @ sign; text such as a@b
        // passes, while text without the sign shows the error toast and sends nothing.
        if (!etEmailAccount.getText().toString().trim().contains("@")) {
            ToastUtils.showShort(getString(R.string.verify_email_error));
            return;
        }
        // The address passed to the URL is the trimmed text, as checked above.
        RequestParams x3Params = HttpParamsUtils.getX3Params(Api.getEmailFindPsw(etEmailAccount.getText().toString().trim()));
        x.http().get(x3Params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject jsonObject) {
                ToastUtils.showShort(R.string.operate_succeed);
                finish();
            }

            @Override
            public void onAfterSuccessErr(JSONObject jsonObject, String errMsg) {

            }

            @Override
            public void onAfterFinished() {

            }
        });
    }

}
