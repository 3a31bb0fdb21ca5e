/*
 * Robolectric tests that sign in against a StubServer, open the Me tab of MainActivity and check
 * what each of its rows does, then drive the language, About and car-info screens directly. setUp
 * starts the server and signs in before every test, and tearDown stops it after every test. A
 * click is checked by popping the intent it started with shadowOf(...).getNextStartedActivity(),
 * by reading the latest toast, or by reading what the server recorded. fillCarInfo and pick fill
 * in the car-info form through its two choice dialogs, and the two car-info tests share them.
 */
package com.calbenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.calbenor.AppStart;
import com.calbenor.MainActivity;
import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.AboutActivity;
import com.calbenor.activity.BleScanActivity;
import com.calbenor.activity.InputCarInfoActivity;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.MeSetActivity;
import com.calbenor.activity.ModificationLanguageActivity;
import com.calbenor.activity.ModificationPasswordActivity;
import com.calbenor.activity.WebActivity;
import com.calbenor.server.StubServer;
import com.calbenor.utils.language.Consts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/** The Me tab and the screens its rows open: language, About, car-info entry. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    /**
     * A new server is made for each test by setUp; the car-info tests read its carInfos() to see
     * what the screen posted.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before signIn, which takes it as an argument.
        server = TestSupport.startServer();
        TestSupport.signIn(server, "rider@example.com", "secret1");
    }

    @After
    public void tearDown() {
        // @After runs whether the test passed or failed, so the server is stopped after every test
        // either way.
        server.stop();
    }

    @Test
    public void meShowsTheProfileClearsTheCacheOpensEachRowAndLogsOut() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        // Waiting for nickName in SPUtils means the name check below does not race the profile
        // request that Home sends.
        TestSupport.idleUntil(() -> "rider@example.com".equals(SPUtils.getInstance().getString("nickName"))); // Home read GET user
        main.findViewById(R.id.rl_me).performClick();
        // Runs the fragment transaction started by the click, so findFragmentById below returns
        // the Me fragment and not null.
        ShadowLooper.idleMainLooper();
        View me = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("rider@example.com", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        ImageView avatar = me.findViewById(R.id.iv_header);
        // A drawable alone is not enough, because a placeholder would also pass; the wait goes on
        // until the bitmap width equals the view width.
        TestSupport.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == avatar.getWidth()); // the picture fitted, not the placeholder

        me.findViewById(R.id.rl_clear).performClick();
        assertEquals("Cache cleared", TestSupport.latestToast());
        // The second click checks the empty case: once the cache has been cleared, a second clear
        // reports that there is nothing left to clear.
        me.findViewById(R.id.rl_clear).performClick();
        assertEquals("No cache to clear", TestSupport.latestToast());

        // rows and screens are parallel arrays, so the click on rows[i] must start screens[i]; the
        // avatar (iv_header) counts as a row and opens MeSetActivity.
        int[] rows = {R.id.rl_about, R.id.rl_language, R.id.rl_modification_psw, R.id.rl_input_car_info, R.id.iv_header, R.id.rl_bangding};
        Class<?>[] screens = {AboutActivity.class, ModificationLanguageActivity.class, ModificationPasswordActivity.class,
                InputCarInfoActivity.class, MeSetActivity.class, BleScanActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity that its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        me.findViewById(R.id.bt_logout).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging out leaves an empty token, and the expected value is an empty string, not null.
        assertEquals("", SPUtils.getInstance().getString("token"));
    }

    @Test
    public void eachLanguageRelaunchesMainInItsLocaleAndFollowSystemClearsIt() {
        // Parallel arrays again. The last button, rb0, pairs with the device's system locale, so
        // the loop ends on the follow-system choice.
        int[] buttons = {R.id.rbZh, R.id.rbFr, R.id.rbDe, R.id.rbEn, R.id.rb5, R.id.rb6, R.id.rb7, R.id.rb0};
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.FRANCE, Locale.GERMANY, Locale.US, Locale.JAPAN,
                new Locale("in", "ID"), new Locale("pt", "PT"), system};
        ModificationLanguageActivity language = Robolectric.buildActivity(ModificationLanguageActivity.class).setup().get();
        // A fresh install has no language saved, so rb0 starts out checked.
        assertEquals(R.id.rb0, ((RadioGroup) language.findViewById(R.id.rbgroup)).getCheckedRadioButtonId());
        for (int i = 0; i < buttons.length; i++) {
            language.findViewById(buttons[i]).performClick();
            assertTrue(language.isFinishing());
            Intent relaunch = shadowOf(language).getNextStartedActivity();
            // The relaunch must carry FLAG_ACTIVITY_CLEAR_TASK, so that no screen in the old
            // locale is left on the back stack.
            assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            // MainActivity is built from the relaunch intent itself, so its locale comes from
            // whatever the language screen saved.
            Activity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
            assertEquals(locales[i], main.getResources().getConfiguration().getLocales().get(0));
            // the next screen comes up in it too, with the button that saves it checked
            language = Robolectric.buildActivity(ModificationLanguageActivity.class).setup().get();
            assertEquals(locales[i], language.getResources().getConfiguration().getLocales().get(0));
            // The locale string is the failure message, so a failing pass shows which language
            // broke.
            assertEquals(locales[i].toString(), buttons[i], ((RadioGroup) language.findViewById(R.id.rbgroup)).getCheckedRadioButtonId());
        }
        // The loop ended on rb0, so the saved language must now be empty; that is what "follow
        // system clears it" means.
        assertEquals("", com.calbenor.utils.language.SPUtils.getLanguageString(language, Consts.LOCALE_LANGUAGE));
    }

    @Test
    public void aboutShowsTheVersionAndOpensAgreementAndPrivacy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.1.3", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.tv_userAgreement).performClick();
        // assertWeb pops the started intent, so each link is checked right after its own click.
        assertWeb(about, "http://app.scooter.example/userAgreement/en/userAgreement.html", "User agreement");
        about.findViewById(R.id.tv_privacy).performClick();
        assertWeb(about, "http://app.scooter.example/privacy/en/privacy.html", "Privacy policy");
    }

    @Test
    public void carInfoEntryPostsTheChosenModelRegionSnAndMac() {
        InputCarInfoActivity entry = fillCarInfo("C0:11:22:33:44:55");
        // The posted body is read only after this toast appears, so carInfos() has the request by
        // the time it is read.
        TestSupport.idleUntil(() -> "录入成功".equals(TestSupport.latestToast()));
        JSONObject posted = server.carInfos().get(0);
        assertEquals("China", posted.getString("areaCode"));
        assertEquals("G1Pro", posted.getString("modelCode"));
        assertEquals("SN-7", posted.getString("sn"));
        assertEquals("C0:11:22:33:44:55", posted.getString("bluetooth"));
        // After a successful entry the SN field is emptied, ready for the next car.
        assertEquals("", ((EditText) entry.findViewById(R.id.et_sn)).getText().toString());
    }

    @Test
    public void carInfoEntryWithoutMacIsRefused() {
        fillCarInfo(" ");
        // A MAC made of one space is refused in the same way as an empty one.
        assertEquals("请输入mac地址", TestSupport.latestToast());
        // Idling for a second gives any request that slipped through time to reach the server
        // before the list is checked.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(server.carInfos().isEmpty());
    }

    /** Picks G1Pro and China in the dialogs, types the SN and the MAC, taps OK. */
    private static InputCarInfoActivity fillCarInfo(String mac) {
        InputCarInfoActivity entry = Robolectric.buildActivity(InputCarInfoActivity.class).setup().get();
        entry.findViewById(R.id.rl_car_type).performClick();
        // In the car-type dialog item_two gives G1Pro, and in the region dialog item_three gives
        // China, as the two asserts below confirm.
        pick(R.id.item_two);
        entry.findViewById(R.id.rl_versions).performClick();
        pick(R.id.item_three);
        assertEquals("G1Pro", ((TextView) entry.findViewById(R.id.tv_car_type)).getText().toString());
        assertEquals("China", ((TextView) entry.findViewById(R.id.tv_versions)).getText().toString());
        ((EditText) entry.findViewById(R.id.et_sn)).setText("SN-7");
        ((EditText) entry.findViewById(R.id.et_mac)).setText(mac);
        entry.findViewById(R.id.bt_ok).performClick();
        return entry;
    }

    private static void pick(int item) {
        // Lets the dialog opened by the last click show, so that getLatestDialog returns it rather
        // than an older one.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(item).performClick();
        // Picking an item has to close its dialog, or the next row click would land on the wrong
        // dialog.
        assertFalse(dialog.isShowing());
    }

    private static void assertWeb(Activity from, String url, String title) {
        // Pops the intent started by the last click; it must open WebActivity with the given url
        // and title extras.
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        assertEquals(title, web.getStringExtra("title"));
    }
}
