/*
 * Covers two password flows against the test server: resetting a forgotten password by email from
 * the login screen, and changing it on its own screen. Each flow first uses input that must be
 * refused and then input that succeeds.
 */
package com.calbenor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.ModificationPasswordActivity;
import com.calbenor.activity.RetrievePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordTest extends AccountTestBase {

    @Test
    public void resetByEmailMailsANewPassword() throws Exception {
        server.addUser("forgot@example.com", "old-pass");
        LoginActivity login = openLogin();
        click(login, R.id.bt_find_psw);
        RetrievePasswordActivity retrieve = next(RetrievePasswordActivity.class);
        assertEquals(View.VISIBLE, retrieve.findViewById(R.id.ll_email_find).getVisibility());
        assertEquals(View.GONE, retrieve.findViewById(R.id.ll_mobile).getVisibility()); // phone mode off on purpose

        // An address without an @ is refused with the email-format message.
        type(retrieve, R.id.et_email_account, "forgot.example.com");
        click(retrieve, R.id.bt_ok);
        awaitToast(R.string.verify_email_error);

        type(retrieve, R.id.et_email_account, "forgot@example.com");
        click(retrieve, R.id.bt_ok);
        awaitToast(R.string.operate_succeed);
        assertTrue(retrieve.isFinishing());
        // The reset replaces the password: the old one stops working and the one the server mailed
        // to the address is accepted.
        assertFalse(serverAccepts("forgot@example.com", "old-pass"));
        assertTrue(serverAccepts("forgot@example.com", server.mailCode("forgot@example.com")));
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        // The user is signed in before the change screen is built.
        TestSupport.signIn(server, "rider@example.com", "old-pass");
        ModificationPasswordActivity screen = Robolectric.buildActivity(ModificationPasswordActivity.class).setup().get();

        type(screen, R.id.et_password, "not-it");
        type(screen, R.id.et_new_password, "new-pass");
        type(screen, R.id.et_ok_password, "new-pass");
        click(screen, R.id.bt_ok);
        awaitToast("Wrong old password");
        assertFalse(screen.isFinishing());

        // Only the old password is typed again; the new and confirmation fields keep the values
        // typed above.
        type(screen, R.id.et_password, "old-pass");
        click(screen, R.id.bt_ok);
        awaitToast(R.string.operate_succeed);
        assertTrue(screen.isFinishing());
        assertTrue(serverAccepts("rider@example.com", "new-pass"));
    }
}
