/*
 * Opens InteriorBleTest against a ScooterStandIn on the fff0 service and checks its status texts,
 * its notification list and its writes. Notifications and writes share SERVICE, with fff1 for
 * notifications and fff2 for writes. Each test starts from connect(), which runs the main looper's
 * pending tasks so the link is up before any check.
 */
package com.calbenor.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.InteriorBleTest;
import com.calbenor.device.ScooterStandIn;
import com.calbenor.utils.HexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The BLE test console the scan screen opens for the two test MACs. */
@RunWith(RobolectricTestRunner.class)
public class InteriorBleTestTest {
    private static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";

    private ScooterStandIn device;
    private ActivityController<InteriorBleTest> controller;
    private InteriorBleTest console;

    @Before
    public void connect() {
        device = new ScooterStandIn("Chipsea_BLE", "88:22:B2:07:20:EA", SERVICE,
                "0000fff1-0000-1000-8000-00805f9b34fb", SERVICE, "0000fff2-0000-1000-8000-00805f9b34fb");
        Intent intent = new Intent().putExtra("deviceMac", "88:22:B2:07:20:EA");
        controller = Robolectric.buildActivity(InteriorBleTest.class, intent).setup();
        console = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsAndShowsALostConnection() {
        assertEquals("Connected", text(R.id.connect));
        device.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connection failed", text(R.id.connect));
        // A drop shows both the failed status and the error text.
        assertEquals("Error:DisConnected", text(R.id.error_info));
    }

    @Test
    public void leavingClosesTheConnectionAndStopsTheListRefresh() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, a notification cannot be delivered. A next scheduled time of zero means
        // no task is left queued on the main looper, so the list refresh has stopped.
        assertFalse(device.send(HexUtil.hexStringToBytes("5AA504013102020001")));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void listsEveryNotificationAndShowsRepliesOutsideTheStatusCodes() {
        assertTrue(device.send(HexUtil.hexStringToBytes("5AA504012002020001")));
        shadowOf(Looper.getMainLooper()).idle();
        // The first notification is listed but not shown in tv_data; the second one is appended
        // there.
        assertEquals("", text(R.id.tv_data));
        assertTrue(device.send(HexUtil.hexStringToBytes("5AA504013102020001")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.tv_data).endsWith("5AA504013102020001"));
        // The list is refreshed on a timer, so its rows are read only after 200 ms more; both
        // notifications appear in arrival order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView list = console.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        assertEquals(List.of("5AA504012002020001", "5AA504013102020001"), rows);
    }

    @Test
    public void sendsTheFixedFrameAndTypedHex() {
        console.findViewById(R.id.bt_code).performClick();
        // The click alone writes nothing yet; both writes go out when the main looper runs, the
        // fixed frame first.
        assertTrue(device.written().isEmpty());
        console.findViewById(R.id.bt_hex).performClick();
        ((EditText) console.findViewById(R.id.et)).setText("5aa5040132020200010 76d".replace(" ", ""));
        console.findViewById(R.id.bt_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, device.written().size());
        assertEquals("D60DFC00000000000000000009", HexUtil.formatHexString(device.written().get(0)));
        assertEquals("5AA50401320202000107", HexUtil.formatHexString(device.written().get(1)).substring(0, 20));
    }

    private String text(int id) {
        return ((TextView) console.findViewById(id)).getText().toString();
    }
}
