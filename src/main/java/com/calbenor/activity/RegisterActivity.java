/*
 * Builds a sign-up screen with a phone path and an email path, chosen by the inherited mode field
 * (2 for phone, 3 for email). initView picks the starting path from the system language tags,
 * registerMode restyles the two tabs and shows or hides the code rows, and onClick routes every
 * tap. The phone path needs its steps in order: requestImageCaptcha stores the captcha uuid as a
 * tag on etImageCode and shows the image, then getVerificationCode sends that uuid with the typed
 * captcha and phone to ask for an SMS code. A register tap checks agreement, matching passwords
 * and a non-empty account before requestRegister builds a body for the current mode and posts it.
 */
package com.calbenor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.configuration.AppSetting;
import com.calbenor.network.Api;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.calbenor.utils.CountDownTimerUtils;
import com.calbenor.utils.MediaPlayUtils;
import com.calbenor.utils.PasswordShowSwitch;
import com.calbenor.utils.language.Consts;
import com.calbenor.view.CustomVideoView;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The type Register activity.
 *
 * @说明 注册页面
 */
public class RegisterActivity extends FatherActivity implements View.OnClickListener {

    private CustomVideoView customVideoView;
    private ImageView ivPwsToggle;
    private ImageView ivOkPwsToggle;
    /**
     * Both toggle flags start false and are flipped on each tap before being passed to
     * PasswordShowSwitch, so the first tap passes true.
     */
    private boolean pwsToggleShow;
    private boolean okPwsToggleShow;
    private RadioButton rbAgree;
    private TextView tvPhoneRegister;
    private TextView tvEmailRegister;
    private EditText etAccount;
    private EditText etPhoneCode;
    private TextView tvSendCode;
    private EditText etImageCode;
    private EditText etPassword;
    private EditText etOkPassword;
    private ImageView ivImageCode;
    /**
     * Copy of Consts.SYSTEM_LANGUAGE, read again before each language check in onClick.
     */
    private String language;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initValues() {
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
    }

    @Override
    protected void initView() {
        // The value set here is overwritten by whichever language branch runs below, and both
        // branches call registerMode so the tab styling and visible rows match mode from the
        // start.
        mode = 3;
        customVideoView = findViewById(R.id.video);
        rbAgree = findViewById(R.id.rb_agree);
        etImageCode = findViewById(R.id.et_image_cede);
        ivImageCode = findViewById(R.id.iv_image_code);
        ivPwsToggle = findViewById(R.id.iv_pws_toggle);
        etPassword = findViewById(R.id.et_password);
        ivOkPwsToggle = findViewById(R.id.iv_ok_pws_toggle);
        etOkPassword = findViewById(R.id.et_ok_password);
        tvPhoneRegister = findViewById(R.id.tv_phone_register);
        tvEmailRegister = findViewById(R.id.tv_email_register);
        etAccount = findViewById(R.id.et_account);
        tvSendCode = findViewById(R.id.tv_sand_code);
        etPhoneCode = findViewById(R.id.et_phone_cede);
        findViewById(R.id.ll_agree).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_code_switch).setOnClickListener(this);
        findViewById(R.id.rl_pws_toggle).setOnClickListener(this);
        findViewById(R.id.rl_ok_pws_toggle).setOnClickListener(this);
        findViewById(R.id.tv_phone_register).setOnClickListener(this);
        findViewById(R.id.tv_email_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        language = Consts.SYSTEM_LANGUAGE;
        // Simplified Chinese means language "zh" plus a tag that contains "zh-Hans" or equals
        // "zh-CN"; for example zh with zh-CN takes the phone branch, while zh with zh-Hant-TW
        // falls through to the email branch.
        if (language.equals("zh") && (Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans") || Consts.SYSTEM_TOLANGUAGETAG.equals("zh-CN"))) {
            findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_email_title).setVisibility(View.GONE);
            mode = 2;
            registerMode(2);
        } else {
            findViewById(R.id.ll_title).setVisibility(View.GONE);
            findViewById(R.id.tv_email_title).setVisibility(View.VISIBLE);
            mode = 3;
            registerMode(3);
        }
    }

    @Override
    protected void doOperate() {
        // The captcha is fetched here on every start. The phone-code request needs the uuid it
        // leaves on etImageCode.
        MediaPlayUtils.startPlayVideo(customVideoView, AppSetting.URI_PROPAGANDA_VIDEO);
        requestImageCaptcha();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_agree:
                // Tapping anywhere on the ll_agree row toggles the radio button, whose checked
                // state is what the register check reads.
                rbAgree.toggle();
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
                getVerificationCode();
                break;

            case R.id.tv_phone_register:
                // registerMode clears etAccount, so switching tabs drops the typed phone or email;
                // the field is then set so requestRegister and the empty-account toast follow the
                // new tab.
                registerMode(2);
                mode = 2;
                break;

            case R.id.tv_email_register:
                registerMode(3);
                mode = 3;
                break;

            case R.id.tv_code_switch:
                requestImageCaptcha();
                break;

            case R.id.tv_login:
                // finish removes this screen, so going back from LoginActivity does not return to
                // it.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            case R.id.tv_register:
                // The checks run in this order and stop at the first failure: agreement, then
                // password match, then empty account; an unchecked box with mismatched passwords
                // shows only the agreement toast.
                if (!rbAgree.isChecked()) {
                    ToastUtils.showShort(getString(R.string.no_agreement_hint));
                } else if (!etPassword.getText().toString().equals(etOkPassword.getText().toString())) {
                    ToastUtils.showShort(getString(R.string.verify_password_error));
                } else if (etAccount.getText().toString().isEmpty()) {
                    // The empty-account message names the phone when mode is 2 and the email for
                    // any other mode.
                    if (mode == 2) ToastUtils.showShort(getString(R.string.verify_phone_error));
                    else ToastUtils.showShort(getString(R.string.verify_email_error));
                } else {
                    requestRegister();
                }
                break;

            case R.id.tv_user_agreement:
                // Same language test as initView, choosing between the Chinese and English
                // agreement pages.
                language = Consts.SYSTEM_LANGUAGE;
                if (language.equals("zh") && (Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans") || Consts.SYSTEM_TOLANGUAGETAG.equals("zh-CN")))
                    WebActivity.start(this, "http://wapp.appvendor.example/userAgreement/zh/userAgreement.html", getResources().getString(R.string.user_agreement));
                else
                    WebActivity.start(this, "http://wapp.appvendor.example/userAgreement/en/userAgreement.html", getResources().getString(R.string.user_agreement));
                break;

            case R.id.tv_privacy:
                // Same language test again, choosing the Chinese or English privacy page.
                language = Consts.SYSTEM_LANGUAGE;
                if (language.equals("zh") && (Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans") || Consts.SYSTEM_TOLANGUAGETAG.equals("zh-CN")))
                    WebActivity.start(this, "http://wapp.appvendor.example/privacy/zh/privacy.html", getResources().getString(R.string.privacy));
                else
                    WebActivity.start(this, "http://wapp.appvendor.example/privacy/en/privacy.html", getResources().getString(R.string.privacy));
                break;
        }
    }

    /**
     * The parameter shadows the mode field and is never stored, so callers set the field
     * themselves; a value other than 2 or 3 matches no case and changes nothing.
     */
    private void registerMode(int mode) {
        switch (mode) {
            case 2:
                tvPhoneRegister.setTextColor(getResources().getColor(R.color.color_FD5240));
                tvPhoneRegister.setTextSize(20);
                tvEmailRegister.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                tvEmailRegister.setTextSize(14);
                // Phone registration shows both the image captcha row and the SMS code row,
                // because requesting the SMS code needs the captcha.
                findViewById(R.id.rl_image_code).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_phone_code).setVisibility(View.VISIBLE);
                etAccount.setHint(getResources().getString(R.string.input_phone_num));
                etAccount.setText("");
                break;
            case 3:
                tvEmailRegister.setTextColor(getResources().getColor(R.color.color_FD5240));
                tvEmailRegister.setTextSize(20);
                tvPhoneRegister.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                tvPhoneRegister.setTextSize(14);
                // Email mode hides both code rows, matching the email body in requestRegister,
                // which carries only email and password.
                findViewById(R.id.rl_image_code).setVisibility(View.GONE);
                findViewById(R.id.rl_phone_code).setVisibility(View.GONE);
                etAccount.setText("");
                etAccount.setHint(getResources().getString(R.string.input_email));
                break;
        }
    }

    // 获取图形验证码
    private void requestImageCaptcha() {
        // A plain GET whose reply holds a data object with a uuid and a Base64 image.
        RequestParams x3Params = HttpParamsUtils.getX3Params(Api.getImageCaptcha());
        x.http().get(x3Params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject jsonObject) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    // The uuid is kept in the view tag so getVerificationCode can read it back;
                    // each new captcha replaces the previous one.
                    etImageCode.setTag(data.getString("uuid"));
                    byte[] decode = Base64.decode(data.getString("img"), Base64.DEFAULT);
                    // DiskCacheStrategy.NONE stops Glide from writing the image to its disk cache,
                    // so a refreshed captcha is shown from the new bytes.
                    Glide.with(RegisterActivity.this).load(decode).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(ivImageCode);
                }
            }

            @Override
            public void onAfterSuccessErr(JSONObject jsonObject, String errMsg) {

            }

            @Override
            public void onAfterFinished() {

            }
        });
    }

    /*
     * 获取手机号验证码
     */
    private void getVerificationCode() {
        // Only the captcha text is checked for emptiness here; the phone is sent trimmed but
        // unchecked.
        String imageCode = etImageCode.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            ToastUtils.showLong(R.string.input_image_code_hint);
            return;
        }
        // String.valueOf reads the tag left by requestImageCaptcha; if no captcha has loaded yet
        // the tag is null and this yields the text null.
        String uuid = String.valueOf(etImageCode.getTag());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uuid", uuid);
        jsonObject.put("code", imageCode);
        jsonObject.put("type", "1");
        jsonObject.put("phone", etAccount.getText().toString().trim());
        RequestParams x3Params = HttpParamsUtils.getX3Params(Api.postPhoneVerificationCode(), jsonObject);
        x.http().post(x3Params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject jsonObject) {
                // 获取验证码倒计时
                new CountDownTimerUtils(RegisterActivity.this, tvSendCode, 60000L, 1000L).start();
                ToastUtils.showShort(R.string.sand_succeed);
            }

            @Override
            public void onAfterSuccessErr(JSONObject jsonObject, String errMsg) {

            }

            @Override
            public void onAfterFinished() {

            }
        });
    }

    // 开始注册
    private void requestRegister() {
        RequestParams params = null;
        // This reads the mode field, set by initView or the tab taps, so the body matches the tab
        // on screen.
        switch (mode) {
            case 2: // 手机注册
                // Only phone mode requires the SMS code; an empty code shows a toast and sends
                // nothing.
                if (etPhoneCode.getText().toString().isEmpty()) {
                    ToastUtils.showShort(getString(R.string.verify_image_code_error));
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", etPhoneCode.getText().toString().trim());
                jsonObject.put("phone", etAccount.getText().toString().trim());
                // Both bodies take the password from etOkPassword; onClick has already checked
                // that it equals etPassword, so either field gives the same text before trimming.
                jsonObject.put("password", etOkPassword.getText().toString().trim());
                params = HttpParamsUtils.getX3Params(Api.postPhoneRegister(), jsonObject);
                break;

            case 3: // 邮箱注册
                JSONObject json = new JSONObject();
                json.put("email", etAccount.getText().toString().trim());
                json.put("password", etOkPassword.getText().toString().trim());
                params = HttpParamsUtils.getX3Params(Api.postEmailRegister(), json);
                break;
        }
        x.http().post(params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject jsonObject) {
                // mode is read when the reply arrives, so the message follows the tab selected at
                // that moment.
                if (mode == 3) ToastUtils.showShort(R.string.register_succeed_email);
                else ToastUtils.showShort(R.string.register_succeed);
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
