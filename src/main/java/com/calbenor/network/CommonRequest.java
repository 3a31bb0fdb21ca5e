/*
 * Shared network calls for the captcha and SMS-code flows, each sent through xUtils with headers
 * from HttpParamsUtils and read back through XCallBack. requestImageCaptcha passes the reply's
 * "data" object to a jsonData listener. getVerificationCode checks the two input fields and sends
 * the SMS request; on success it starts the resend countdown on the given button.
 */
package com.calbenor.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.R;
import com.calbenor.utils.CountDownTimerUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 存放各种通用的请求，返回数据或者对象给实现接口
 */

public class CommonRequest {

    /**
     * 获取图形验证码
     */
    public static void requestImageCaptcha(jsonData jsonData) {

        final RequestParams x3Params = HttpParamsUtils.getX3Params(Api.getImageCaptcha());

        x.http().get(x3Params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject data) {

                // Only a code-200 reply reaches the listener. A failure gives it nothing, so
                // callers must not wait on it.
                jsonData.getData(data.getJSONObject("data"));

            }

            @Override
            public void onAfterFinished() {

            }

            @Override
            public void onAfterSuccessErr(JSONObject data, String msg) {

            }
        });

    }

    public static void getVerificationCode(final Context context, final TextView tvSendCode, EditText et_code, EditText et_phone, int type) {

        String code = et_code.getText().toString().trim();
        String phoneNumber = et_phone.getText().toString().trim();
        // The image code is checked before the phone number, so an empty form reports the missing
        // code first.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showLong(R.string.input_image_code_hint);
            return;
        }if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showLong(R.string.input_phone_num);
            return;
        }

        // The captcha's uuid is read from the code field's tag. With no tag set, String.valueOf
        // yields the text "null".
        String uuId =String.valueOf(et_code.getTag());//获取UUID



        JSONObject param = new JSONObject();

        param.put("uuid", uuId);
        param.put("code", code);
        // type is sent exactly as the caller passed it.
        param.put("type", type);
        param.put("phone", phoneNumber);


        RequestParams x3Params = HttpParamsUtils.getX3Params(Api.postPhoneVerificationCode(), param);

        x.http().post(x3Params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject data) {
                // 验证码倒计时
                // The resend countdown starts only after the server accepts the request: 60000 ms
                // in 1000 ms steps, 60 ticks.
                new CountDownTimerUtils(context, tvSendCode, 60000, 1000).start();

                ToastUtils.showShort(R.string.sand_succeed);

            }

            @Override
            public void onAfterFinished() {

            }

            @Override
            public void onAfterSuccessErr(JSONObject data, String msg) {

            }
        });

    }


    /**
     * Listener for requestImageCaptcha, which receives the reply's "data" object.
     */
    public interface jsonData {
        void getData(JSONObject jsonData);
    }


}
