package com.calbenor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.SPUtils;
import com.calbenor.MainActivity;
import com.calbenor.TestSupport;
import com.calbenor.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class WeChatLoginTest extends AccountTestBase {

    @Test
    public void authorisedResponseLogsInWithTheWeChatProfile() {
        List<String> reported = new ArrayList<>();
        WXEntryActivity.setWeChatCallBack((openid, nickname, sex, headimgurl, unionid) -> reported.add(nickname + "/" + sex + "/" + !openid.isEmpty()));

        // WeChat answers the SendAuth.Req by starting <package>.wxapi.WXEntryActivity with the
        // response in the extras, the way the SDK's own MMessageActV2.send builds it (package,
        // content, checksum), plus the token key IWXAPI.handleIntent checks for.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-auth-code";
        resp.state = "wechat_login";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = extras;
        assertTrue(MMessageActV2.send(app, args));

        WXEntryActivity entry = next(WXEntryActivity.class);
        assertTrue(entry.isFinishing());
        started(MainActivity.class);
        assertEquals(1, SPUtils.getInstance().getInt("loginType"));

        TestSupport.idleUntil(() -> !reported.isEmpty());
        assertEquals("[WeChat user/1/true]", reported.toString());
        assertEquals("WeChat user", SPUtils.getInstance().getString("nickName"));
        assertEquals(server.baseUrl() + "img/wechat.png", SPUtils.getInstance().getString("headImg"));
    }
}
