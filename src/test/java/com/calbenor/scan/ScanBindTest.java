/*
 * Robolectric tests for the BLE scan screen and its device sheet, for the screen that a picked
 * device routes to, for binding a scooter to a StubServer account, and for BleCommunicate
 * reconnecting after a dropped link. Creating a ScooterStandIn through scooter() is enough for the
 * scans here to find it, since most tests throw the returned object away. Time moves only through
 * idle(), which advances the main looper clock, so the 6 s scan ends, and the sheet appears, only
 * when a test idles past it. scan(), sheet() and rows() turn a finished scan into a sorted list of
 * strings that can be compared with a literal, and pick() goes on to tap a row.
 */
package com.calbenor.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.AppStart;
import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.BindDeviceActivity;
import com.calbenor.activity.BleScanActivity;
import com.calbenor.activity.InteriorBleTest;
import com.calbenor.activity.car.DeviceOperationActivity;
import com.calbenor.activity.car.EB08Activity;
import com.calbenor.activity.car.ES09OperationActivity;
import com.calbenor.bean.MyDeviceBean;
import com.calbenor.ble.eb08_dt.BleCommunicate;
import com.calbenor.ble.eb08_dt.BleWriteNotifyListener;
import com.calbenor.device.ScooterStandIn;
import com.calbenor.fragment.BleScanShowFragment;
import com.calbenor.server.StubServer;
import com.calbenor.view.HorizontalListView;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Scanning (BleScanActivity and its sheet), picking a device, binding it. */
@RunWith(RobolectricTestRunner.class)
public class ScanBindTest {

    // EB08's UUIDs (ble/eb08_dt); the scan screen looks at names only
    private static ScooterStandIn scooter(String name, String mac) {
        // Only the name and MAC vary between scooters; the four UUID strings are the same for
        // every one.
        return new ScooterStandIn(name, mac, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe4-0000-1000-8000-00805f9b34fb",
                "0000ffe5-0000-1000-8000-00805f9b34fb", "0000ffe9-0000-1000-8000-00805f9b34fb");
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward by whole seconds and runs every task that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the scan screen and lets its 6 s scan run out. */
    private static BleScanActivity scan() {
        BleScanActivity activity = Robolectric.buildActivity(BleScanActivity.class).setup().get();
        // Seven seconds is one more than the scan's six, so the scan has ended by the time the
        // screen is returned.
        idle(7);
        return activity;
    }

    /** The list in the device sheet, null when no sheet is shown. */
    private static ListView sheet(BleScanActivity activity) {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment whose dialog is no longer showing is skipped, so a dismissed sheet that
            // is still attached reads as no sheet.
            if (f instanceof BleScanShowFragment && ((BleScanShowFragment) f).getDialog().isShowing()) {
                return ((BleScanShowFragment) f).getDialog().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** "name|MAC|picture" of each row the sheet shows, sorted. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView builds a new row for every position, so no row reuses
            // another's views.
            View row = list.getAdapter().getView(i, null, list);
            View image = row.findViewById(R.id.iv_image);
            // The picture is the resource id the background drawable was created from, or 0 when
            // the row has none; for example, ES14-0A1B at AA:BB:CC:00:00:01 gives
            // "ES14-0A1B|AA:BB:CC:00:00:01|" followed by R.drawable.es14.
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_mac)).getText()
                    + "|" + (image.getBackground() == null ? 0 : shadowOf(image.getBackground()).getCreatedFromResId()));
        }
        rows.sort(null); // scans report in no fixed order
        return rows;
    }

    /** Scans, taps the row of name in the sheet; returns the screen the scan screen opened. */
    private static Intent pick(String name) {
        BleScanActivity activity = scan();
        ListView list = sheet(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((BleDevice) list.getAdapter().getItem(i)).getName())) {
                // The loop does not break after a match, so each row with that name is clicked.
                list.performItemClick(null, i, i);
            }
        }
        // One second lets the sheet close and the next screen start before they are checked.
        idle(1);
        assertNull(sheet(activity));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started screen gets the picked device's BLE name as the deviceName extra.
        assertEquals(name, next.getStringExtra("deviceName"));
        return next;
    }

    @Test
    public void scanListsModelDevicesWithPictureAndMac() {
        scooter("ES14-0A1B", "AA:BB:CC:00:00:01");
        // One scooter has no name and one name is not a scooter's; the assert below expects both
        // to be dropped.
        scooter(null, "AA:BB:CC:00:00:02");
        scooter("JBL Flip", "AA:BB:CC:00:00:03");
        // frames only as the clock moves on (else each frame of the endless ripple moves it, and setup() runs the scan out)
        ShadowChoreographer.setPaused(true);
        BleScanActivity activity = Robolectric.buildActivity(BleScanActivity.class).setup().get();
        // Created after setup(), so the scan has to pick up devices that appear while it is still
        // running.
        scooter("5TH WHEEL ES09", "AA:BB:CC:00:00:04"); // switched on while the scan runs
        // At 5 s the scan is still running and no sheet is shown; after 2 more seconds, 7 s in
        // all, it is.
        idle(5);
        assertNull(sheet(activity));
        idle(2);
        // the unnamed device and the one that is no scooter are dropped
        assertEquals("[5TH WHEEL ES09|AA:BB:CC:00:00:04|" + R.drawable.es09 + ", ES14-0A1B|AA:BB:CC:00:00:01|" + R.drawable.es14 + "]",
                rows(sheet(activity)).toString());
    }

    @Test
    public void noDeviceShowsHintAndRetryScansAgain() {
        // The Bluetooth adapter is on and no device exists, so the screen shows the no-device hint
        // instead of the scan hint.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleScanActivity activity = scan();
        assertNull(sheet(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_scan_device_hint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_scan_hint).getVisibility());
        TextView hint = activity.findViewById(R.id.tv_search_fail_hint);
        assertEquals(activity.getString(R.string.no_scan_device_hint), hint.getText().toString());

        scooter("GYROOR-ES16", "AA:BB:CC:00:00:16");
        // Tapping the failure view starts a new scan, which finds the ES16 created just before.
        activity.findViewById(R.id.view_search_fail).performClick();
        assertEquals(activity.getString(R.string.scan_in_progress), hint.getText().toString());
        idle(7);
        assertEquals("[GYROOR-ES16|AA:BB:CC:00:00:16|" + R.drawable.es16_scan_img + "]", rows(sheet(activity)).toString());
    }

    @Test
    public void leavingAndReturningDuringTheScanStillShowsTheSheet() {
        scooter("ES14-0A1B", "AA:BB:CC:00:00:01");
        ShadowChoreographer.setPaused(true);
        ActivityController<BleScanActivity> controller = Robolectric.buildActivity(BleScanActivity.class).setup();
        // The activity is stopped for 2 s and then resumed for 3 s, 5 s in all, and still no sheet
        // shows; 2 more seconds make 7, and the sheet is there. So the scan's clock keeps running
        // while the screen is away.
        controller.pause().stop();
        idle(2);
        controller.restart().resume();
        idle(3);
        assertNull(sheet(controller.get()));
        idle(2);
        assertEquals("[ES14-0A1B|AA:BB:CC:00:00:01|" + R.drawable.es14 + "]", rows(sheet(controller.get())).toString());
    }

    @Test
    public void windowChangeBeforeTheScanEndsKeepsScanning() {
        scooter("ES14-0A1B", "AA:BB:CC:00:00:01");
        ShadowChoreographer.setPaused(true);
        ActivityController<BleScanActivity> controller = Robolectric.buildActivity(BleScanActivity.class).setup();
        // only the window's bounds change (a resized split screen): the activity takes it in place
        Configuration resized = new Configuration(controller.get().getResources().getConfiguration());
        resized.windowConfiguration.setBounds(new Rect(0, 0, 500, 800));
        // controller.get() is still the same activity after this, so the scan that setup() started
        // is the one checked below.
        controller.configurationChange(resized);
        idle(5);
        idle(2);
        assertEquals("[ES14-0A1B|AA:BB:CC:00:00:01|" + R.drawable.es14 + "]", rows(sheet(controller.get())).toString());
    }

    @Test
    public void pickedDeviceOpensTheScreenItsNameRoutesTo() {
        scooter("5TH WHEEL ES09", "AA:BB:CC:00:00:09");
        scooter("ES14-0A1B", "AA:BB:CC:00:00:14");
        scooter("ICOTECH ES80", "AA:BB:CC:00:00:80");
        scooter("Hi-D1", "AA:BB:CC:00:00:D1");
        // The only MAC here with a different prefix; it routes to InteriorBleTest with that MAC,
        // unlike the scooters.
        scooter("Tv610u", "88:22:B2:07:20:EA");
        Intent es09 = pick("5TH WHEEL ES09");
        assertEquals(ES09OperationActivity.class.getName(), es09.getComponent().getClassName());
        // The ES09 screen gets 9 as the model extra, and 0 would mean the extra was missing.
        assertEquals(9, es09.getIntExtra("model", 0));
        assertEquals("AA:BB:CC:00:00:09", es09.getStringExtra("deviceMac"));
        assertEquals(BindDeviceActivity.class.getName(), pick("ES14-0A1B").getComponent().getClassName());
        assertEquals(BindDeviceActivity.class.getName(), pick("ICOTECH ES80").getComponent().getClassName());
        assertEquals(EB08Activity.class.getName(), pick("Hi-D1").getComponent().getClassName());
        Intent test = pick("Tv610u");
        assertEquals(InteriorBleTest.class.getName(), test.getComponent().getClassName());
        assertEquals("88:22:B2:07:20:EA", test.getStringExtra("deviceMac"));
    }

    @Test
    public void m1M2AndQingzhouScootersReachDeviceOperation() {
        String[] names = {"5TH WHEEL M1", "5TH WHEEL M2", "Hi-G1", "QINGZHOU"};
        for (int i = 0; i < names.length; i++) {
            // The MACs AA:BB:CC:00:01:00 to :03 are built from the index, which only works while
            // there are fewer than ten names.
            scooter(names[i], "AA:BB:CC:00:01:0" + i);
        }
        // QINGZHOU's row has no picture, so its last field is 0; the scan made here is separate
        // from the ones that pick() makes below.
        assertEquals("[5TH WHEEL M1|AA:BB:CC:00:01:00|" + R.drawable.img_m1_ce + ", 5TH WHEEL M2|AA:BB:CC:00:01:01|" + R.drawable.m2
                        + ", Hi-G1|AA:BB:CC:00:01:02|" + R.drawable.g1_pro + ", QINGZHOU|AA:BB:CC:00:01:03|0]",
                rows(sheet(scan())).toString());
        for (String name : names) {
            assertEquals(DeviceOperationActivity.class.getName(), pick(name).getComponent().getClassName());
        }
    }

    @Test
    public void boundScooterListsOnHome() throws Exception {
        // This class has no setUp, so this test starts and signs in to its own server and stops it
        // in the finally block.
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.signIn(server, "rider@example.com", "secret1");
            BindDeviceActivity named = bind("ES14-0A1B", "AA:BB:CC:00:00:14", "My scooter");
            // With no car name typed, the name field's hint is the device's BLE name.
            assertEquals("ES14-0A1B", ((EditText) named.findViewById(R.id.et_name)).getHint().toString());
            bind("ES12-77", "AA:BB:CC:00:00:12", ""); // left empty: the BLE name is the car name

            // the list Home shows, from the app's start with the saved token
            HorizontalListView list = AppStart.launch().findViewById(R.id.listView);
            TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
            // Exactly the two bikes bound above, in the order they were bound; each modelCode is
            // filled in by the app, not typed here.
            assertEquals(2, list.getAdapter().getCount());
            MyDeviceBean first = (MyDeviceBean) list.getItemAtPosition(0), second = (MyDeviceBean) list.getItemAtPosition(1);
            assertEquals("My scooter|AA:BB:CC:00:00:14|S3", first.carName + "|" + first.bluetooth + "|" + first.modelCode);
            assertEquals("ES12-77|AA:BB:CC:00:00:12|S2", second.carName + "|" + second.bluetooth + "|" + second.modelCode);
            // server.bikes() holds the posted bodies in order: index 0 is the ES14 bind and index
            // 1 the ES12 bind.
            assertEquals("6", server.bikes().get(0).getString("btTypeId"));
            assertEquals("7", server.bikes().get(1).getString("btTypeId"));
        } finally {
            server.stop();
        }
    }

    /** BindDeviceActivity as the scan screen opens it: types the car name, taps OK, waits for it to close. */
    private static BindDeviceActivity bind(String name, String mac, String carName) {
        // The screen gets the same deviceMac and deviceName extras that the scan screen puts on
        // its intent.
        Intent intent = new Intent().putExtra("deviceMac", mac).putExtra("deviceName", name);
        BindDeviceActivity activity = Robolectric.buildActivity(BindDeviceActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText(carName);
        activity.findViewById(R.id.bt_ok).performClick();
        // The bind screen closes once the bind is done, so waiting for it to finish also waits for
        // the post.
        TestSupport.idleUntil(activity::isFinishing);
        return activity;
    }

    @Test
    public void writeAfterScooterDroppedFailsNotConnectedAndReconnects() {
        ScooterStandIn eb08 = scooter("Hi-D1", "AA:BB:CC:00:00:D1");
        List<String> events = new ArrayList<>();
        // A one-element array lets the anonymous listener hand the connected device back to the
        // test.
        BleDevice[] connected = new BleDevice[1];
        BleCommunicate communicate = new BleCommunicate(new BleWriteNotifyListener() {
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                connected[0] = bleDevice;
                events.add("connected");
            }

            public void onStartConnect() {
                events.add("connecting");
            }

            public void onConnectFail() {
                events.add("failed");
            }

            public void onDisConnected() {
                events.add("dropped");
            }

            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            public void onWriteFailure(BleException exception, int status) {
            }

            public void onCharacteristicChanged(byte[] data) {
            }
        });
        // Expected events: connecting and then connected; after disconnect() comes dropped; the
        // write then brings connecting and connected again.
        communicate.bleConnect("AA:BB:CC:00:00:D1");
        idle(1);
        assertNotNull(connected[0]);
        // Drops the link from the scooter's side; the listener should record dropped.
        eb08.disconnect();
        idle(1);
        // BleCommunicate connects again only on FastBle's 102 "This device not connect"
        communicate.bleWrite(new byte[]{0x55, 0x01}, connected[0]);
        idle(1);
        assertEquals("[connecting, connected, dropped, connecting, connected]", events.toString());
        // The write itself never reaches the scooter; it only sets off the reconnect.
        assertTrue(eb08.written().isEmpty());
        // BleManager is a singleton, so its connections are closed here to keep them from carrying
        // over into later tests.
        com.clj.fastble.BleManager.getInstance().disconnectAllDevice();
    }
}
