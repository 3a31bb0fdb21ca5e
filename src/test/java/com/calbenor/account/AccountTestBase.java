package com.calbenor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.calbenor.AppStart;
import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.LoginActivity;
import com.calbenor.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The server stand-in, clean prefs, and the user's gestures on the account screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {

    protected StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the app's start: Guidance, then "I have an account". */
    static LoginActivity openLogin() throws Exception {
        Activity guidance = AppStart.launch();
        click(guidance, R.id.bt_login);
        return next(LoginActivity.class);
    }

    /** The next activity started (of the given class), set up. */
    static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    static Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitToast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        awaitToast(expected);
    }

    static void awaitToast(String text) {
        TestSupport.idleUntil(() -> text.equals(TestSupport.latestToast()));
    }

    /** Waits for the captcha the screen asked for and types its code into et_image_cede. */
    void typeCaptcha(Activity activity) {
        TestSupport.idleUntil(() -> activity.findViewById(R.id.et_image_cede).getTag() != null);
        type(activity, R.id.et_image_cede, server.captchaCode());
    }

    static String token() {
        return SPUtils.getInstance().getString("token");
    }

    /** Asks the server directly (to check what the app left there); answers its {code, msg, data}. */
    JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Whether the server takes this account (an e-mail if it has "@", else a phone) and password. */
    boolean serverAccepts(String account, String password) throws Exception {
        JSONObject b = new JSONObject();
        b.put(account.contains("@") ? "email" : "phone", account);
        b.put("password", password);
        return call("POST", "user/login", null, b).getIntValue("code") == 200;
    }
}
