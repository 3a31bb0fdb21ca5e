/*
 * Parses each xUtils string reply as JSON and routes it by its "code" field. Code 200 goes to
 * onAfterSuccessOk. Code 3001 or 3002 shows the message, ends the session and returns to
 * LoginActivity. Any other code calls onAfterSuccessErr and then shows the message. onFinished
 * forwards to onAfterFinished after every request, so subclasses put cleanup there.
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
import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;

/**
 * 封装 XCallback
 */
public abstract class XCallBack implements Callback.CommonCallback<String> {

    private static String TAG = "XCallBack";


    @Override
    public void onSuccess(String result) {

        Logger.json(result);
        LogUtil.d(TAG+result);//因为Callback的类型是泛型，那么就是String类型

        JSONObject jResult = JSON.parseObject(result);

        // A reply with no "code" reads as 0 and falls to the error branch.
        int code = jResult.getIntValue("code");
        String msg = jResult.getString("msg");

        if (code == 200) {
            onAfterSuccessOk(jResult);
        } else if (code == 3001 || code == 3002) {
            ToastUtils.showShort(msg);
            ActivityUtils.finishAllActivities();//离开所有Activity
            ActivityUtils.startActivity(LoginActivity.class);//重新启动LoginActivity
            SPUtils.getInstance().put("token", "");//清除Token
        } else {
            // Subclasses hear about a server-side failure before the toast appears; ShopFragment
            // uses this to step back its page counter.
            onAfterSuccessErr(jResult, msg);
            ToastUtils.showShort(msg);
        }

    }

    /**
     * 请求出错时记录错误信息，便于错误排查
     */
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

        // Transport failures are only logged. They reach the subclass solely through
        // onAfterFinished, by way of onFinished.
        if (ex instanceof HttpException) { // 请求异常
            HttpException httpEx = (HttpException) ex;
            int responseCode = httpEx.getCode();
            String responseMsg = httpEx.getMessage();
            String errorResult = httpEx.getResult();
            Logger.json("responseCode-->"+responseCode+"responseMsg-->"+responseMsg);


        } else {
            Logger.json("ex="+ex.getMessage());
        }

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {
        onAfterFinished();
    }


    public abstract void onAfterSuccessOk(JSONObject data);

    public abstract void onAfterFinished();

    public abstract void onAfterSuccessErr(JSONObject data, String msg);


}
