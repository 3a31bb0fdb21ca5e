package com.calbenor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.calbenor.MainActivity;
import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class WeChatLoginTest extends AccountTestBase {

    /** WeChat answers the SendAuth.Req with this code, as it does on a device; the entry screen is created. */
    private static void answer(String code) {
        // WeChat answers the SendAuth.Req by starting <package>.wxapi.WXEntryActivity with the
        // response in the extras, the way the SDK's own MMessageActV2.send builds it (package,
        // content, checksum), plus the token key IWXAPI.handleIntent checks for.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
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

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).create().get();
        assertTrue(entry.isFinishing()); // finished in onCreate: Android neither starts nor resumes it
    }

    @Test
    public void authorisedResponseLogsInWithTheWeChatProfile() throws Exception {
        answer("wx-auth-code");
        MainActivity main = next(MainActivity.class);
        assertEquals(1, SPUtils.getInstance().getInt("loginType"));

        TextView hello = main.findViewById(R.id.tv_name);
        TestSupport.idleUntil(() -> hello.getText().toString().equals("Hello WeChat user"));
        Thread.sleep(500); // a WeChat user holds no app token: Home asks the backend for nothing
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(server.baseUrl() + "img/wechat.png", SPUtils.getInstance().getString("headImg"));
    }

    @Test
    public void refusedCodeIsToldAndAsksForNoProfile() {
        answer(""); // WeChat refuses the exchange: {errcode, errmsg}
        awaitToast("invalid code or access_token");
        assertEquals("", SPUtils.getInstance().getString("nickName"));
    }
}
