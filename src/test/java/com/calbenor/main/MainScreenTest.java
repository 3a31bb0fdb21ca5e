/*
 * Drives the app's main screen against a StubServer, which each test starts and signs a rider
 * into. The tests walk the bottom tabs and the back key, and Home's greeting, carousel and
 * bound-device list. They also follow the search button through its Bluetooth and permission
 * steps, then Shop's tiles, localized paging and refresh. Finally they host CommunityFragment in a
 * bare FragmentActivity. Helpers at the end find views by type, build drags and taps from
 * MotionEvents, and check which tab fragment is visible. Asynchronous loads are awaited with
 * TestSupport.idleUntil before their results are read.
 */
package com.calbenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.calbenor.AppStart;
import com.calbenor.MainActivity;
import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.BleScanActivity;
import com.calbenor.activity.WebActivity;
import com.calbenor.activity.car.ES09OperationActivity;
import com.calbenor.activity.car.ES14OperationActivity;
import com.calbenor.activity.car.InvantiOperationActivity;
import com.calbenor.bean.ShopBean;
import com.calbenor.fragment.CommunityFragment;
import com.calbenor.fragment.HomeFragment;
import com.calbenor.fragment.MeFragment;
import com.calbenor.fragment.ShopFragment;
import com.calbenor.server.StubServer;
import com.calbenor.utils.language.Consts;
import com.calbenor.utils.language.SPUtils;
import com.calbenor.view.HorizontalListView;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen from the app's start with a saved token: tabs, Home, Shop; and CommunityFragment in a plain host. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private StubServer server;
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The returned id is the owner that addBike attaches bikes to.
        userId = TestSupport.signIn(server, "rider@example.com", "secret1");
    }

    @After
    public void tearDown() {
        // Stopped after every test, pass or fail, because setUp starts a fresh server each time.
        server.stop();
    }

    @Test
    public void tabsSwitchInTheContainerAndBackAsksOnce() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        // Home is the tab shown on launch.
        assertTab(main, HomeFragment.class, R.id.rl_home);
        main.findViewById(R.id.rl_shop).performClick();
        assertTab(main, ShopFragment.class, R.id.rl_shop);
        main.findViewById(R.id.rl_me).performClick();
        assertTab(main, MeFragment.class, R.id.rl_me);
        main.findViewById(R.id.rl_home).performClick();
        assertTab(main, HomeFragment.class, R.id.rl_home);
        main.findViewById(R.id.rl_shop).performClick(); // back on Shop, its list still starts at product 1
        assertTab(main, ShopFragment.class, R.id.rl_shop);
        // The second fragment held by the manager is taken as Shop's, and its list is read from
        // there.
        ListView products = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        // Waits for the first page of ten and for laid-out rows, because getChildAt only sees rows
        // that exist.
        TestSupport.idleUntil(() -> products.getCount() == 10 && products.getChildCount() > 0);
        // A real pause followed by a main-looper run, so work finished off the main thread in that
        // time reaches the list before row 0 is read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("Scooter 1", ((TextView) products.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // A single ACTION_DOWN: the first back press only shows the exit toast and leaves the
        // activity running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press back again to exit", TestSupport.latestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeGreetsTurnsTheCarouselAndOpensBoundDevicesByModel() throws Exception {
        // Each entry is a name and a model code; this order is expected both in the list and in
        // server.bikes().
        String[][] bikes = {{"Nine", "S9"}, {"One", "S1"}, {"Two", "S2"}, {"Four", "S4"}, {"Five", "S5"}, {"Three", "S3"}, {"Seven", "S7"}};
        for (int i = 0; i < bikes.length; i++) {
            // The MACs end in the index, so each opened screen can be matched to its bike.
            server.addBike(userId, bikes[i][0], bikes[i][1], "C0:00:00:00:00:0" + i);
        }
        MainActivity main = (MainActivity) AppStart.launch();
        TextView hello = main.findViewById(R.id.tv_name);
        // The greeting arrives asynchronously and shows the signed-in email.
        TestSupport.idleUntil(() -> hello.getText().toString().equals("Hello rider@example.com"));

        // the carousel steps on by itself: 1.5 s pause, then a 1.5 s move
        DiscreteScrollView picker = main.findViewById(R.id.item_picker);
        int first = picker.getCurrentItem();
        // 3.2 s covers one 1.5 s pause and one 1.5 s move with 0.2 s to spare, so each run
        // advances exactly one item.
        ShadowLooper.idleMainLooper(3200, MILLISECONDS);
        assertEquals(first + 1, picker.getCurrentItem());
        ShadowLooper.idleMainLooper(3200, MILLISECONDS);
        assertEquals(first + 2, picker.getCurrentItem());

        HorizontalListView list = main.findViewById(R.id.listView);
        // Waits until all seven rows exist and every ImageView among them has a drawable.
        TestSupport.idleUntil(() -> list.getChildCount() == bikes.length
                && views(list, ImageView.class).stream().allMatch(image -> ((ImageView) image).getDrawable() != null));
        // The expected screen for each bike: S9 opens ES09; S1, S2, S4 and S5 open Invanti; S3
        // opens ES14; and S7 opens nothing.
        Class<?>[] screens = {ES09OperationActivity.class, InvantiOperationActivity.class, InvantiOperationActivity.class,
                InvantiOperationActivity.class, InvantiOperationActivity.class, ES14OperationActivity.class, null};
        for (int i = 0; i < bikes.length; i++) {
            View item = list.getChildAt(i);
            assertEquals(bikes[i][0], ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
            tap(list, item);
            // Taken off the queue here, so each pass checks only what its own tap started.
            Intent opened = shadowOf(main).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(bikes[i][1], opened); // an unknown model code opens nothing
                continue;
            }
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals("C0:00:00:00:00:0" + i, opened.getStringExtra("deviceMac"));
            assertEquals(bikes[i][0], opened.getStringExtra("deviceName"));
            assertEquals(server.bikes().get(i).getString("id"), opened.getStringExtra("data"));
            // Only the ES09 bike carries a model extra, 2; the others fall back to the default of
            // -1.
            assertEquals(i == 0 ? 2 : -1, opened.getIntExtra("model", -1));
        }
    }

    @Test
    public void searchAsksForBluetoothThenPermissionsThenScans() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        View search = main.findViewById(R.id.view_search);
        // With Bluetooth off, the click first asks for Bluetooth to be enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        search.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With the rationale flag set for fine location, the next click shows the permission
        // declaration dialog instead of requesting directly.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        search.performClick();
        ShadowLooper.idleMainLooper();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertEquals(main.getString(R.string.permission_declaration), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.dismiss();

        // storage granted, location and Bluetooth denied: no scan screen
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[4], asked[5]);
        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // Delivers a permission result straight to the container fragment with request code 4, in
        // place of the system dialog's answer.
        main.getSupportFragmentManager().findFragmentById(R.id.container)
                .onRequestPermissionsResult(4, asked, new int[]{denied, denied, denied, denied, granted, granted});
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) { // only the app-settings prompt for the denial
            assertFalse(next.getComponent().getClassName().equals(BleScanActivity.class.getName()));
        }

        // With all six permissions granted and Bluetooth on, the click goes straight to the scan
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        search.performClick();
        assertEquals(BleScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopTilesAndPagedProductsInTheAppLanguageStopAtTheLastPage() throws Exception {
        // Saved before launch, so the shop shows French names, descriptions and links.
        SPUtils.saveLanguageString(RuntimeEnvironment.getApplication(), Consts.LOCALE_LANGUAGE, "fr");
        SPUtils.saveLanguageString(RuntimeEnvironment.getApplication(), Consts.LOCALE_COUNTRY, "FR");
        MainActivity main = (MainActivity) AppStart.launch();
        main.findViewById(R.id.rl_shop).performClick();
        ShadowLooper.idleMainLooper();
        // The Shop fragment is taken from the container here, since Home also has a listView.
        View shop = main.getSupportFragmentManager().findFragmentById(R.id.container).getView(); // Home has a listView too
        ListView list = shop.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getCount() == 10 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Trottinette 1", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Trottinette électrique pliable", ((TextView) row.findViewById(R.id.tv_introduce)).getText().toString());
        // Tapping the first product opens its French page, titled with its name.
        list.performItemClick(row, 0, 0);
        assertWeb(main, "https://shop.example.com/fr/1", "Trottinette 1");
        // Each of the five tiles opens WebActivity with an https URL.
        for (int tile : new int[]{R.id.ll_d1, R.id.ll_g1, R.id.ll_m2, R.id.ll_d1Pro, R.id.ll_c1}) {
            shop.findViewById(tile).performClick();
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("url").startsWith("https://"));
        }

        View refresh = shop.findViewById(R.id.refreshLayout);
        // 25 products: pages of 10, 10 and 5; at the last page a pull up ends load-more without a request
        for (int page = 2; page <= 4; page++) {
            // Scrolls to the last row so the upward drag reaches load-more rather than scrolling
            // the list.
            list.setSelection(list.getCount() - 1);
            ShadowLooper.idleMainLooper();
            // The list moving up with the finger shows that load-more took the drag.
            assertTrue(drag(refresh, list, -400) < 0);
            // 20 after page 2, 25 after page 3, and still 25 at page 4, the pull that finds no
            // more.
            int count = Math.min(page * 10, 25);
            TestSupport.idleUntil(() -> list.getCount() == count);
            // A further second of looper time lets delayed tasks posted after loading run before
            // the next pull.
            ShadowLooper.idleMainLooper(1, SECONDS);
        }
        assertEquals(0, drag(refresh, list, -400), 0); // no more: the list no longer follows the finger
        assertEquals(25, list.getCount());
        // Item 24 is the last item of the third and final page.
        assertEquals("Pneu 5", ((ShopBean) list.getItemAtPosition(24)).nameFr);

        list.setSelection(0); // pull to refresh: page 1 again
        ShadowLooper.idleMainLooper();
        // At the top, a downward drag goes to pull-to-refresh, which reloads a single page of ten.
        assertTrue(drag(refresh, list, 400) > 0);
        TestSupport.idleUntil(() -> list.getCount() == 10);
    }

    @Test
    public void communityShowsItsTabsAndMenuWhenAContainerHostsIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment immediately, so its views exist for the checks below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment()).commitNow();
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.getSupportFragmentManager().getFragments().size()); // its pages are its own, not the host's
        List<String> texts = AppStart.visibleTexts(host);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("关注", "推荐", "车友圈", "论坛", "五轮活动")));
        ViewPager pager = host.findViewById(R.id.vp);
        // Clicks the tab labelled with the fourth text, after which the pager shows page index 3.
        for (View tab : views(host.findViewById(R.id.tl_10), TextView.class)) {
            if (((TextView) tab).getText().toString().equals("论坛")) tab.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCurrentItem());

        host.findViewById(R.id.bmb).performClick();
        ShadowLooper.idleMainLooper();
        // The boom menu opens in its own window, the last one in the window manager's list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> buttons = views(windows.get(windows.size() - 1), BoomButton.class);
        assertEquals(4, buttons.size());
        // The first button's label is Search; tapping the second only shows a toast.
        assertEquals("Search", ((TextView) views(buttons.get(0), TextView.class).get(0)).getText().toString());
        buttons.get(1).performClick();
        assertEquals("Not open yet", TestSupport.latestToast());
    }

    /** Every view of the type under root. */
    private static List<View> views(View root, Class<?> type) {
        // Searches depth first, parents before children, and includes root itself when it matches.
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static void assertWeb(MainActivity main, String url, String title) {
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        assertEquals(title, web.getStringExtra("title"));
    }

    /** A finger drag down (dy > 0) or up across the view; returns how far the list followed it. */
    private static float drag(View view, View list, int dy) {
        long now = SystemClock.uptimeMillis();
        // Down drags start 10 px from the top and up drags 10 px from the bottom. For dy = -400 on
        // a view h px high, the finger goes h-10, then h-110, h-210, h-310 and h-410.
        float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 4f, 0));
        }
        // Read while the finger is still down, before ACTION_UP can let the list move back.
        float followed = list.getTranslationY();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Runs what the release posted, so the next drag starts from rest.
        ShadowLooper.idleMainLooper();
        return followed;
    }

    /** A finger tap on the item, as HorizontalListView reads it. */
    private static void tap(HorizontalListView list, View item) {
        // Scrolls so the item's left edge sits at the list's scroll origin, then subtracts the
        // scroll to get its centre in the list's touch coordinates.
        list.scrollTo(item.getLeft(), 0);
        float x = item.getLeft() + item.getWidth() / 2f - list.getScrollX(), y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The same point 50 ms later, with no movement, so the list reads a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertTab(MainActivity main, Class<? extends Fragment> shown, int tab) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Exactly the shown fragment is visible; the class name labels a failure.
            assertEquals(f.getClass().getSimpleName(), f.getClass() == shown, f.isVisible());
        }
        for (int id : new int[]{R.id.rl_home, R.id.rl_shop, R.id.rl_me}) {
            // Only the matching tab is selected.
            assertEquals(id == tab, main.findViewById(id).isSelected());
        }
    }
}
