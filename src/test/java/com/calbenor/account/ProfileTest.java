/*
 * Takes a signed-in user through the settings screen: renaming, uploading an avatar picked from
 * the gallery, logging out and deleting the account. A second test checks that a session the
 * server rejects sends the user back to login. Results are checked on the screen's views, in the
 * values saved through SPUtils and in the user record read back from the server with the kept
 * token.
 */
package com.calbenor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.MeSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileTest extends AccountTestBase {

    /**
     * Builds the settings screen and takes it through setup, so it is created, started, resumed
     * and visible before a test touches it.
     */
    private static MeSetActivity openMeSet() {
        return Robolectric.buildActivity(MeSetActivity.class).setup().get();
    }

    /**
     * Finds a view in whichever dialog opened most recently; the name editor, the photo-source
     * sheet and the confirm dialog are all read this way.
     */
    private static TextView dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void nicknameAvatarLogoutAndDeleteAccount() throws Exception {
        String userId = TestSupport.signIn(server, "rider@example.com", "secret1");
        // The token is kept here because logout clears it, and it is still needed to query the
        // server and to sign back in.
        String token = token();
        MeSetActivity meSet = openMeSet();
        TextView name = meSet.findViewById(R.id.tv_name);
        assertEquals(meSet.getString(R.string.app_name), name.getText().toString()); // no nickname yet

        click(meSet, R.id.rl_user_name);
        ((EditText) dialogView(R.id.et_name)).setText("Speedy");
        dialogView(R.id.tv_right).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The name shows up some time after the dialog closes, so the test polls for it.
        TestSupport.idleUntil(() -> "Speedy".equals(name.getText().toString()));
        assertEquals("Speedy", SPUtils.getInstance().getString("nickName"));

        // avatar: pick a picture from the gallery, it is uploaded and saved on the user
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An 8 by 8 PNG in the cache directory serves as the picture the gallery returns.
        File picture = new File(meSet.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(meSet, R.id.iv_header);
        dialogView(R.id.tv_photo_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(meSet).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result carries the file's Uri as its data, as a gallery answer would.
        shadowOf(meSet).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The first poll waits for the uploaded URL to be saved; the second waits until the
        // server's user record holds the same URL.
        TestSupport.idleUntil(() -> SPUtils.getInstance().getString("headImg").startsWith(server.baseUrl() + "oss/files/"));
        String headImg = SPUtils.getInstance().getString("headImg");
        TestSupport.idleUntil(() -> {
            try {
                return headImg.equals(call("GET", "user", token, null).getJSONObject("data").getString("headImg"));
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a failed call becomes an
                // assertion failure.
                throw new AssertionError(e);
            }
        });
        assertEquals("Speedy", call("GET", "user", token, null).getJSONObject("data").getString("nickName"));

        // Earlier starts are cleared so that started sees the login screen launched by the logout.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(meSet, R.id.bt_logout);
        started(LoginActivity.class);
        assertTrue(meSet.isFinishing());
        assertTrue(token().isEmpty());

        SPUtils.getInstance().put("token", token); // signed in again
        SPUtils.getInstance().put("id", userId); // as HomeFragment keeps it
        meSet = openMeSet();
        // Deleting asks for confirmation first; confirming it clears the token and returns to
        // login.
        click(meSet, R.id.rl_eliminate_account);
        assertEquals(meSet.getString(R.string.eliminate_account_hint), dialogView(R.id.tv_content).getText().toString());
        dialogView(R.id.tv_right).performClick();
        TestSupport.idleUntil(() -> token().isEmpty());
        started(LoginActivity.class);
        assertTrue(meSet.isFinishing());
        assertEquals(3002, call("GET", "user", token, null).getIntValue("code")); // the account is gone
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        TestSupport.signIn(server, "rider@example.com", "secret1");
        // The stored token is swapped for one the server does not know, so the next request,
        // saving a nickname, gets the not-logged-in answer.
        SPUtils.getInstance().put("token", "a-token-the-server-never-issued");
        MeSetActivity meSet = openMeSet();
        click(meSet, R.id.rl_user_name);
        ((EditText) dialogView(R.id.et_name)).setText("Speedy");
        dialogView(R.id.tv_right).performClick();
        awaitToast("Please log in");
        assertTrue(token().isEmpty());
        started(LoginActivity.class);
        assertTrue(meSet.isFinishing());
    }
}
