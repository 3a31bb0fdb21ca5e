/*
 * Exercises the login screen under Robolectric against the test server: a password login that
 * fails and then succeeds, and a login by SMS code in a Simplified Chinese locale. Each test adds
 * its user to the server before opening the screen. It then checks the saved token, the screen
 * that starts next and, on the code path, the send-code button's countdown.
 */
package com.calbenor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calbenor.MainActivity;
import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.LoginActivity;
import com.calbenor.utils.language.Consts;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

public class LoginTest extends AccountTestBase {

    @Test
    public void passwordLoginSavesTokenAndOpensMain() throws Exception {
        server.addUser("rider@example.com", "secret1");
        LoginActivity login = openLogin();
        assertEquals(View.GONE, login.findViewById(R.id.tv_code_login).getVisibility()); // not zh-Hans

        type(login, R.id.et_account, "rider@example.com");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.bt_login);
        // A rejected password shows the server's message and changes nothing else: the screen
        // stays open, no token is saved and no activity is started.
        awaitToast("Wrong password");
        assertFalse(login.isFinishing());
        assertTrue(token().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        type(login, R.id.et_password, "secret1");
        click(login, R.id.bt_login);
        // The login finishes after the click returns, so the test polls until a token is stored
        // before it looks for the main screen.
        TestSupport.idleUntil(() -> !token().isEmpty());
        started(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    @Config(qualifiers = "b+zh+Hans")
    public void smsCodeLoginInSimplifiedChinese() throws Exception {
        // The b+zh+Hans qualifier sets the locale that Consts reads; the tag is passed as the
        // failure message so that a wrong locale shows in the report.
        assertEquals("zh", Consts.SYSTEM_LANGUAGE);
        assertTrue(Consts.SYSTEM_TOLANGUAGETAG, Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans"));
        server.addUser("13800000001", "secret1");
        LoginActivity login = openLogin();
        click(login, R.id.tv_code_login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_code_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_account_login).getVisibility());

        type(login, R.id.et_verification_login_account, "13800000001");
        typeCaptcha(login);
        click(login, R.id.tv_sand_code);
        awaitToast(R.string.sand_succeed);
        TextView sendCode = login.findViewById(R.id.tv_sand_code);
        assertFalse(sendCode.isEnabled());
        // Once a code is sent, the button is disabled and its label carries a countdown starting
        // at 60s.
        assertTrue(sendCode.getText().toString(), sendCode.getText().toString().contains("60s"));

        type(login, R.id.et_code, server.smsCode("13800000001"));
        click(login, R.id.bt_login);
        TestSupport.idleUntil(() -> !token().isEmpty());
        started(MainActivity.class);

        // Idling the main looper for 61 seconds lets the whole 60-second countdown run out, after
        // which the button is enabled again with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown ends
        assertTrue(sendCode.isEnabled());
        assertEquals(login.getString(R.string.sand_code), sendCode.getText().toString());
    }
}
