/*
 * Login screen that plays a video, shows an image captcha and signs in either with an account and
 * password or with a phone number and SMS code. The mode field selects the form: loginMode swaps
 * the visible layout and tab styling, the code-login tab is offered only for simplified Chinese
 * system settings, and requestLogin reads the fields of the current mode. The captcha uuid is kept
 * as the tag of etImageCode so the SMS-code request can send it with the typed captcha. A
 * successful response carrying a token stores it in SPUtils and replaces this screen with
 * MainActivity.
 */
package com.calbenor.activity;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calbenor.MainActivity;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.configuration.AppSetting;
import com.calbenor.network.Api;
import com.calbenor.network.CommonRequest;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.calbenor.utils.MediaPlayUtils;
import com.calbenor.utils.PasswordShowSwitch;
import com.calbenor.utils.language.Consts;
import com.calbenor.view.CustomVideoView;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends FatherActivity implements View.OnClickListener {

    private CustomVideoView customVideoView;
    /**
     * Current password visibility; flipped on each tap of rl_pws_toggle and handed to
     * PasswordShowSwitch.
     */
    private boolean pwsToggleShow;
    private ImageView ivPwsToggle;

    private EditText etImageCode;//图形验证码
    private EditText etPassword;//密码
    private TextView tvCodeLogin;//验证码登录按钮
    private TextView tvAccountLogin;//账号登录按钮
    private ImageView ivImageCode;//图形验证码
    private EditText etAccount;//账号
    private EditText etCode;//手机验证码
    private TextView tvSendCode;//发送短信验证码
    private EditText etVerificationLoginAccount;//手机号

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initValues() {
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
    }

    @Override
    protected void initView() {
        customVideoView = findViewById(R.id.video);
        ivPwsToggle = findViewById(R.id.iv_pws_toggle);
        etPassword = findViewById(R.id.et_password);
        tvCodeLogin = findViewById(R.id.tv_code_login);
        tvAccountLogin = findViewById(R.id.tv_account_login);
        etImageCode = findViewById(R.id.et_image_cede);
        ivImageCode = findViewById(R.id.iv_image_code);
        etAccount = findViewById(R.id.et_account);
        etCode = findViewById(R.id.et_code);
        tvSendCode = findViewById(R.id.tv_sand_code);
        etVerificationLoginAccount = findViewById(R.id.et_verification_login_account);
        tvCodeLogin.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvAccountLogin.setOnClickListener(this);
        findViewById(R.id.rl_pws_toggle).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.tv_code_switch).setOnClickListener(this);
        findViewById(R.id.bt_find_psw).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        //语言系统中文的时候，显示验证码登录，否则隐藏
        if (Consts.SYSTEM_LANGUAGE.equals("zh") && (Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans") || Consts.SYSTEM_TOLANGUAGETAG.equals("zh-CN"))) {
            tvCodeLogin.setVisibility(View.VISIBLE);
        } else {
            tvCodeLogin.setVisibility(View.GONE);
            // Forcing 0 makes requestLogin use the account fields, since the button that selects
            // mode 1 is gone.
            mode = 0;
        }
    }

    @Override
    protected void doOperate() {
        //播放宣传视频
        MediaPlayUtils.startPlayVideo(customVideoView, AppSetting.URI_PROPAGANDA_VIDEO);
        //设置图形验证码
        setImageCaptcha();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pws_toggle: {
                pwsToggleShow = !pwsToggleShow;
                PasswordShowSwitch.TextShowSwitch(pwsToggleShow, ivPwsToggle, etPassword);
            }
            break;

            case R.id.tv_code_login: {
                mode = 1;
                // Switching to code login hides the register link; switching back to account login
                // shows it again.
                loginMode(mode);
                findViewById(R.id.tv_register).setVisibility(View.GONE);
            }
            break;

            case R.id.tv_account_login: {
                mode = 0;
                loginMode(mode);
                findViewById(R.id.tv_register).setVisibility(View.VISIBLE);
            }
            break;

            case R.id.tv_code_switch: {
                // The captcha is refreshed only in code-login mode; a tap in account mode does
                // nothing.
                if (mode == 1) {
                    setImageCaptcha();
                }
            }
            break;

            case R.id.tv_sand_code: {
                // etImageCode carries the captcha uuid as its tag, set in setImageCaptcha, next to
                // the typed captcha text.
                CommonRequest.getVerificationCode(this, tvSendCode, etImageCode, etVerificationLoginAccount, 2);
            }
            break;

            case R.id.bt_find_psw: {
                // Password recovery opens on top of this screen, so back returns here.
                startActivity(new Intent(this, RetrievePasswordActivity.class));
            }
            break;

            case R.id.tv_register: {
                startActivity(new Intent(this, RegisterActivity.class));
                // Registration replaces this screen; finish removes it from the back stack.
                finish();
            }
            break;

            case R.id.bt_login: {
                requestLogin();
            }
            break;
        }
    }

    /**
     * Highlights the chosen tab (accent color, 20sp), dims the other (white, 14sp), then shows
     * only the matching form container; values other than 0 and 1 change nothing.
     */
    private void loginMode(int mode) {
        switch (mode) {
            case 0: {
                tvAccountLogin.setTextColor(getResources().getColor(R.color.color_FD5240));
                tvAccountLogin.setTextSize(20F);
                tvCodeLogin.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                tvCodeLogin.setTextSize(14F);
                findViewById(R.id.ll_account_login).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_code_login).setVisibility(View.GONE);
            }
            break;

            case 1: {
                tvCodeLogin.setTextColor(getResources().getColor(R.color.color_FD5240));
                tvCodeLogin.setTextSize(20F);
                tvAccountLogin.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                tvAccountLogin.setTextSize(14F);
                findViewById(R.id.ll_account_login).setVisibility(View.GONE);
                findViewById(R.id.ll_code_login).setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Requests a new captcha; the response's uuid becomes etImageCode's tag and its base64 img is
     * decoded and shown in ivImageCode. A null response leaves the previous image and tag in
     * place.
     */
    private void setImageCaptcha() {
        CommonRequest.requestImageCaptcha(new CommonRequest.jsonData() {
            @Override
            public void getData(JSONObject data) {
                if (data != null) {
                    etImageCode.setTag(data.getString("uuid"));
                    byte[] bytes = Base64.decode(data.getString("img"), Base64.DEFAULT);
                    // Disk caching is turned off for these one-time captcha bytes.
                    Glide.with(LoginActivity.this).load(bytes).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivImageCode);
                }
            }
        });
    }

    //登录
    private void requestLogin() {
        // The body is built per mode; any failed check returns before a request is sent.
        JSONObject jsonObj = new JSONObject();
        switch (mode) {
            case 0: {
                String account = etAccount.getText().toString().trim();
                if (account.isEmpty()) {
                    ToastUtils.showShort(R.string.input_account_hint);
                    return;
                }
                if (account.contains("@")) {
                    jsonObj.put("email", account);
                } else {
                    jsonObj.put("phone", account);
                }
                // The password is trimmed but not checked for emptiness, so an empty password is
                // still sent.
                jsonObj.put("password", etPassword.getText().toString().trim());
            }
            break;

            case 1: {
                String phone = etVerificationLoginAccount.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                if (phone.isEmpty()) {
                    ToastUtils.showShort(R.string.input_account_hint);
                    return;
                }
                if (code.isEmpty()) {
                    ToastUtils.showShort(R.string.input_phone_code_hint);
                    return;
                }
                // Phone and SMS code are both required here; the captcha fields are not part of
                // the login body.
                jsonObj.put("phone", phone);
                jsonObj.put("code", code);
            }
            break;
        }

        // appVersion is added in every mode, even when mode matched neither case and the body is
        // otherwise empty.
        jsonObj.put("appVersion", AppUtils.getAppVersionName());
        RequestParams params = HttpParamsUtils.getX3Params(Api.postLogin(), jsonObj);
        x.http().post(params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject jsonobj) {
                // Only a non-empty token inside data counts as success: it is saved under "token"
                // and MainActivity replaces this screen; otherwise the screen stays as it is with
                // no message.
                JSONObject data = jsonobj.getJSONObject("data");
                if (data != null) {
                    String token = data.getString("token");
                    if (token != null && !token.isEmpty()) {
                        SPUtils.getInstance().put("token", token);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }
                }
            }

            @Override
            public void onAfterSuccessErr(JSONObject jsonobj, String errCode) {
            }

            @Override
            public void onAfterFinished() {
            }
        });
    }

}
