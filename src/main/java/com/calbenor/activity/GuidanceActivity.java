/*
 * First-launch screen with three entry points. Login and register open their own activities, and
 * the WeChat icon sends a WeChat authorization request through the WeChat SDK.
 */
package com.calbenor.activity;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 首次启动的引导页：登录、注册、微信登录
 */
public class GuidanceActivity extends FatherActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guidance;
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.ivWechat).setOnClickListener(this);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void doOperate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.ivWechat:
                // 与 WXEntryActivity 使用同一个 AppID
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                // Stops with a toast when WeChat is missing, since the request could not reach it.
                if (!api.isWXAppInstalled()) {
                    ToastUtils.showShort(R.string.no_installed_wechat);
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                // The scope asks for the user's profile, and the state string comes back with the
                // response so it can be matched to this request.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_login";
                api.sendReq(req);
                break;
        }
    }
}
