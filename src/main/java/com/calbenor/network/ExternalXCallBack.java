/*
 * Parses each xUtils string reply as JSON and routes it by result code, reading the "errcode"
 * field when "code" is absent. Code 200 goes to onAfterSuccessOk. Code 3001 or 3002 shows the
 * message, closes all activities, opens LoginActivity and clears the stored token. Any other code
 * only shows the message. onFinished forwards to onAfterFinished after every call, and transport
 * errors are only logged.
 */
package com.calbenor.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.activity.LoginActivity;
import com.orhanobut.logger.Logger;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

/**
 * 封装 XCallback
 */
public abstract class ExternalXCallBack implements Callback.CommonCallback<String> {

    private static String TAG = "XCallBack";

    /**
     * @param result 成功的时候调用
     */

    @Override
    public void onSuccess(String result) {

        Logger.json(result);

        JSONObject jResult = JSON.parseObject(result);

        int code = jResult.getIntValue("code");
        String msg = jResult.getString("msg");
        // WeChat's replies carry no "code": a non-zero "errcode" with its "errmsg" tells an error.
        if (!jResult.containsKey("code")) {
            // For example, errcode 0 becomes code 200 and goes to onAfterSuccessOk, while errcode
            // 5 stays 5 and its errmsg is shown.
            code = jResult.getIntValue("errcode") == 0 ? 200 : jResult.getIntValue("errcode");
            msg = jResult.getString("errmsg");
        }

        if (code == 200) {
            onAfterSuccessOk(jResult);
        } else if (code == 3001 || code == 3002) {
            ToastUtils.showShort(msg);
            ActivityUtils.finishAllActivities();
            ActivityUtils.startActivity(LoginActivity.class);
            SPUtils.getInstance().put("token", "");
        } else {
            ToastUtils.showShort(msg);
        }

    }

    /**
     * 请求出错时记录错误信息
     */
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

        // HTTP failures log their status and message, and any other throwable logs only its
        // message. The subclass hears of neither beyond onAfterFinished.
        if (ex instanceof HttpException) { // 请求异常
            HttpException httpEx = (HttpException) ex;
            int responseCode = httpEx.getCode();
            String responseMsg = httpEx.getMessage();
            String errorResult = httpEx.getResult();
            Logger.json("responseCode-->" + responseCode + "responseMsg-->" + responseMsg);


        } else {
            Logger.json("ex=" + ex.getMessage());
        }

    }


    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }


    /**
     * 无论成功失败都会调用
     */
    @Override
    public void onFinished() {
        onAfterFinished();
    }


    public abstract void onAfterSuccessOk(JSONObject data);

    public abstract void onAfterFinished();

    public abstract void onAfterSuccessErr(JSONObject data, String msg);

}
