/*
 * Handles the responses WeChat sends back to this activity after a login request, and on success
 * runs a two-step lookup: the authorization code is exchanged for an access token and openid, then
 * these fetch the user's profile. Nickname and avatar are saved to SPUtils and the profile is
 * passed to the static WeChatCallBack. The IWXAPI created in onCreate is reused by onNewIntent. A
 * listener must be set through setWeChatCallBack before a successful login reaches the profile
 * step, since that step calls it directly.
 */
package com.calbenor.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.calbenor.MainActivity;
import com.calbenor.R;
import com.calbenor.network.Api;
import com.calbenor.network.ExternalXCallBack;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getName();
    private IWXAPI api;

    /**
     * Static, so a listener set by another screen is still there after the system creates this
     * activity from WeChat's intent; each call to setWeChatCallBack replaces the one before.
     */
    private static WeChatCallBack mCallBack;

    public static void setWeChatCallBack(WeChatCallBack callBack) {
        mCallBack = callBack;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so onNewIntent can pass later intents through the same handler.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            Intent intent = getIntent();
            // handleIntent sends the intent to onReq or onResp on this activity; an exception is
            // only printed, and the activity then stays open.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the one now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void done() {
        this.finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that start in WeChat are not handled; the activity just closes.
        done();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Denied and cancelled show the same message; any other code shows nothing and only
        // reaches done below.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, getResources().getString(R.string.cancel_mandate), Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, getResources().getString(R.string.cancel_mandate), Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, getResources().getString(R.string.wechat_mandate_succeed), Toast.LENGTH_SHORT).show();
                // On success every open activity is closed and MainActivity started, and loginType
                // is set to 1, all before the token requests below are sent.
                ActivityUtils.finishAllActivities();
                startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                SPUtils.getInstance().put("loginType", 1);
                requestWxReturnData(baseResp);
                break;
        }
        // Runs for every code, so on success this activity finishes while the token and profile
        // requests are still in flight.
        done();
    }


    private void requestWxReturnData(BaseResp baseResp) {
        // The response is turned into JSON and read back by field name; only code is passed on, to
        // requestWxReturnInfo.
        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(baseResp));
        if (jsonObject != null) {
            String code = jsonObject.getString("code");
            String country = jsonObject.getString("country");
            String errCode = jsonObject.getString("errCode");
            String lang = jsonObject.getString("lang");
            String state = jsonObject.getString("state");
            String type = jsonObject.getString("type");
            String url = jsonObject.getString("url");
            requestWxReturnInfo(code);

        }
    }

    // Exchanges the authorization code for an access token and openid
    private void requestWxReturnInfo(String code) {
        RequestParams params = HttpParamsUtils.getX3Params(Api.getWxApi("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code));
        // The request is asynchronous; on success, access_token and openid go to getPersonageInfo.
        // The error and finish hooks are empty, so a failed exchange ends the chain with no
        // message.
        x.http().get(params, new ExternalXCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                JSONObject jsonObj = JSONObject.parseObject(JSON.toJSONString(result));
                String access_token = jsonObj.getString("access_token");
                String expires_in = jsonObj.getString("expires_in");
                String refresh_token = jsonObj.getString("refresh_token");
                String openid = jsonObj.getString("openid");
                String scope = jsonObj.getString("scope");
                String unionid = jsonObj.getString("unionid");
                getPersonageInfo(access_token, openid);
            }

            @Override
            public void onAfterSuccessErr(JSONObject error, String errMsg) {

            }

            @Override
            public void onAfterFinished() {

            }
        });
    }

    // Fetches the WeChat user profile and passes it to the registered callback
    private void getPersonageInfo(String access_token, String openid) {
        RequestParams params = HttpParamsUtils.getX3Params(Api.getWxPersonageInfoApi(access_token, openid));
        // This second request uses the token from the first step; a failure here also leaves the
        // listener uncalled.
        x.http().get(params, new ExternalXCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject result) {
                JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(result));
                String openidOrigin = jsonObject.getString("openid");
                String nickname = jsonObject.getString("nickname");
                int sex = jsonObject.getInteger("sex");
                String language = jsonObject.getString("language");
                String city = jsonObject.getString("city");
                String province = jsonObject.getString("province");
                String country = jsonObject.getString("country");
                String headimgurl = jsonObject.getString("headimgurl");
                String unionid = jsonObject.getString("unionid");
                // Nickname and avatar URL are written to SPUtils under nickName and headImg before
                // the listener is called.
                SPUtils.getInstance().put("nickName", nickname);
                SPUtils.getInstance().put("headImg", headimgurl);

                Logger.d("--getPersonageInfo--" + "openid" + openidOrigin + "nickname" + nickname + "sex" + sex + "headimgurl" + headimgurl + "unionid" + unionid);
                // Passes five of the profile fields to whichever listener setWeChatCallBack set
                // last.
                mCallBack.WeChatLogin(openidOrigin, nickname, sex, headimgurl, unionid);
            }

            @Override
            public void onAfterSuccessErr(JSONObject result, String error_msg) {
            }

            @Override
            public void onAfterFinished() {
            }
        });

    }

}
