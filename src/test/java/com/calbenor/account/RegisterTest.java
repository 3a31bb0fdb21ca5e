/*
 * Tests registration reached from the app's first screen: by email in the default locale, by phone
 * and SMS code in Simplified Chinese, and the links to the legal pages. The form's refusals are
 * checked in the order the screen gives them. A registration is confirmed by the server accepting
 * the password or by signing in through the login screen.
 */
package com.calbenor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbenor.AppStart;
import com.calbenor.MainActivity;
import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.RegisterActivity;
import com.calbenor.activity.WebActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class RegisterTest extends AccountTestBase {

    /**
     * Starts the app as a fresh launch, taps its register link and returns the register screen
     * that opens next.
     */
    private static RegisterActivity openRegister() throws Exception {
        Activity guidance = AppStart.launch();
        click(guidance, R.id.tv_register);
        return next(RegisterActivity.class);
    }

    @Test
    public void registerByEmailThenGoToLogin() throws Exception {
        RegisterActivity register = openRegister();
        // In the default locale only the email form shows: the phone title row and the SMS code
        // row are hidden.
        assertEquals(View.VISIBLE, register.findViewById(R.id.tv_email_title).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.ll_title).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.rl_phone_code).getVisibility());

        type(register, R.id.et_account, "new@example.com");
        type(register, R.id.et_password, "pass1");
        type(register, R.id.et_ok_password, "pass1");
        // With the agreement unticked, the form is refused even though both passwords match.
        click(register, R.id.tv_register);
        awaitToast(R.string.no_agreement_hint);

        click(register, R.id.ll_agree);
        // Once the box is ticked, a confirmation that differs from the password is the next
        // refusal.
        type(register, R.id.et_ok_password, "pass2");
        click(register, R.id.tv_register);
        awaitToast(R.string.verify_password_error);

        type(register, R.id.et_ok_password, "pass1");
        click(register, R.id.tv_register);
        awaitToast(R.string.register_succeed_email);
        assertTrue(serverAccepts("new@example.com", "pass1"));

        click(register, R.id.tv_login);
        next(LoginActivity.class);
        assertTrue(register.isFinishing());
    }

    @Test
    @Config(qualifiers = "b+zh+Hans")
    public void registerByPhoneThenLogInWithIt() throws Exception {
        RegisterActivity register = openRegister();
        // In Simplified Chinese the phone form is shown, with the SMS code row that the test fills
        // with a captcha and then the code the server sent.
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_title).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.rl_phone_code).getVisibility());

        type(register, R.id.et_account, "13800000002");
        typeCaptcha(register);
        click(register, R.id.tv_sand_code);
        awaitToast(R.string.sand_succeed);
        type(register, R.id.et_phone_cede, server.smsCode("13800000002"));
        type(register, R.id.et_password, "pass1");
        type(register, R.id.et_ok_password, "pass1");
        click(register, R.id.ll_agree);
        click(register, R.id.tv_register);
        awaitToast(R.string.register_succeed);

        click(register, R.id.tv_user_agreement); // the Chinese page in this locale
        // Here the agreement link opens the zh page; in the default locale the en page listed
        // below opens.
        assertEquals("http://wapp.appvendor.example/userAgreement/zh/userAgreement.html", started(WebActivity.class).getStringExtra("url"));

        click(register, R.id.tv_login);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_account, "13800000002"); // no "@": sent as a phone number
        type(login, R.id.et_password, "pass1");
        click(login, R.id.bt_login);
        TestSupport.idleUntil(() -> !token().isEmpty());
        started(MainActivity.class);
    }

    @Test
    public void legalPagesOpenInWebActivity() throws Exception {
        RegisterActivity register = openRegister();
        String[][] pages = {
                {"http://wapp.appvendor.example/userAgreement/en/userAgreement.html", register.getString(R.string.user_agreement)},
                {"http://wapp.appvendor.example/privacy/en/privacy.html", register.getString(R.string.privacy)}};
        int[] links = {R.id.tv_user_agreement, R.id.tv_privacy};
        // links[i] and pages[i] belong together: each tap must open a web screen whose title and
        // loaded URL are the pair's second and first entries.
        for (int i = 0; i < links.length; i++) {
            click(register, links[i]);
            WebActivity web = next(WebActivity.class);
            assertEquals(pages[i][1], ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(pages[i][0], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }
}
