/*
 * Drives EB08Activity under Robolectric against a ScooterStandIn that records every write and can
 * push notification bytes. Each test connects in connect(), then alternates send(), which pushes a
 * frame and runs the main looper for 50 ms, with checks on lastWritten() and on views. The reply
 * flow works like this: by 4 s the screen writes a 0x34 sub 1 request, each 0x35 reply of sub 1 or
 * 2 is followed by the next sub request, and sub 3 ends the round. frame() builds both the frames
 * sent and the writes expected, so both sides use one checksum rule.
 */
package com.calbenor.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.car.EB08Activity;
import com.calbenor.device.ScooterStandIn;
import com.contrarywind.view.WheelView;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** EB08 / Hi-D1 screen against the device stand-in (ffe0/ffe4 notify, ffe5/ffe9 write). */
@RunWith(RobolectricTestRunner.class)
public class EB08Test {

    private static final String MAC = "C8:47:8C:10:EB:08";
    private ScooterStandIn bike;
    private ActivityController<EB08Activity> controller;
    private EB08Activity screen;

    @Before
    public void connect() {
        bike = new ScooterStandIn("Hi-D1 EB08", MAC, "0000ffe0-0000-1000-8000-00805f9b34fb",
                "0000ffe4-0000-1000-8000-00805f9b34fb", "0000ffe5-0000-1000-8000-00805f9b34fb",
                "0000ffe9-0000-1000-8000-00805f9b34fb");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EB08Activity.class)
                .putExtra("deviceMac", MAC).putExtra("deviceName", "Hi-D1 EB08");
        controller = Robolectric.buildActivity(EB08Activity.class, intent).setup();
        screen = controller.get();
        // The 100 ms idle lets the connection settle before a test starts;
        // connectsPollsAndFillsDashboard checks the Connected status right after it.
        run(100);
    }

    @After
    public void close() {
        // Undoes the computation-scheduler handler that settingsGridWritesItsFramesAndSelfChecks
        // installs, so its TestScheduler does not hold back timers in later tests.
        RxJavaPlugins.reset();
        // Tests that already destroyed the screen themselves are skipped here, so the lifecycle is
        // not driven a second time.
        if (!screen.isDestroyed()) controller.pause().stop().destroy();
    }

    /** A 55-frame with its check byte (low 8 bits of the sum of cmd, len and payload). */
    static byte[] frame(int cmd, int... payload) {
        // The layout is 0x55, cmd, payload length, payload, check byte, so the array is four bytes
        // longer than the payload. For example, frame(0x34, 1) gives 55 34 01 01 36, since 0x34 +
        // 1 + 1 = 0x36.
        byte[] f = new byte[payload.length + 4];
        int sum = cmd + payload.length;
        f[0] = 0x55;
        f[1] = (byte) cmd;
        f[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
            // Payload bytes are masked to 0..255, so a value above 0x7F such as 253 adds its
            // unsigned value; cmd and the length are added as given.
            sum += payload[i] & 0xFF;
        }
        // The cast keeps only the low eight bits, so a sum of 0x1A3 is stored as 0xA3.
        f[f.length - 1] = (byte) sum;
        return f;
    }

    static void run(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then, including
        // delayed posts such as the poll timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void send(byte[] frame) {
        // send returns false once the link is closed, so asserting it here makes a dropped
        // connection fail the test at the send itself.
        assertTrue(bike.send(frame));
        run(50);
    }

    private byte[] lastWritten() {
        List<byte[]> w = bike.written();
        // Returns null rather than throwing when nothing has been written yet, so
        // assertArrayEquals reports a plain mismatch.
        return w.isEmpty() ? null : w.get(w.size() - 1);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        run(50);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int backgroundRes(int id) {
        // Compares by the resource id that Robolectric's shadow records for the drawable, not by
        // the drawable object.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Walks the tree depth first and collects the text of each visible TextView with non-empty
     * text, in layout order. Only each TextView's own visibility is checked, so a hidden parent
     * does not hide its children here.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (v.getVisibility() == View.VISIBLE && !t.isEmpty()) out.add(t);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private List<String> page(int position) {
        ViewPager2 pager = screen.findViewById(R.id.viewpager2);
        // Passing false skips the page animation so the page is selected at once; run(50) then
        // lets the RecyclerView inside ViewPager2 bind it.
        pager.setCurrentItem(position, false);
        run(50);
        // ViewPager2 keeps its pages in a RecyclerView as its first child.
        // findViewHolderForAdapterPosition returns null for a page that is not laid out, which
        // would throw on the next call.
        RecyclerView rv = (RecyclerView) pager.getChildAt(0);
        return texts(rv.findViewHolderForAdapterPosition(position).itemView, new ArrayList<>());
    }

    private View tile(int position) {
        RecyclerView grid = screen.findViewById(R.id.ble_recycler_view);
        // Only tiles already laid out have a view holder; the positions the tests use run from 0
        // to 5.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> tileTexts(int position) {
        return texts(tile(position), new ArrayList<>());
    }

    private void tap(int position) {
        tile(position).performClick();
        run(50);
    }

    /** Taps a grid tile, then the popup's row. */
    private void pick(int tile, int row) {
        tap(tile);
        // Robolectric tracks the latest PopupWindow shown by the application, which is the one the
        // tile just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView rows = popup.getContentView().findViewById(R.id.recyclerview);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        run(50);
        // Choosing a row must close the popup as well as write its frame.
        assertFalse(popup.isShowing());
    }

    // 0x35 sub 1: time 3725 s, battery 85, cadence 60, speed 25.3, 42 kcal, trip 12.3, total 4567.8
    static final byte[] RIDE = frame(0x35, 1, 0, 0, 0x0E, 0x8D, 85, 60, 0, 253, 42, 0, 0, 0, 123, 0, 0, 0xB2, 0x6E);
    // 0x35 sub 2: headlamp on, km/h, gear 2, brake level 3
    static final byte[] SETTINGS = frame(0x35, 2, 1, 5, 25, 0, 2, 1, 0, 2, 4, 0, 3, 0);
    // 0x35 sub 3: screen light 2, auto clear on
    static final byte[] SETTINGS3 = frame(0x35, 3, 0, 2, 0, 0, 0, 1);

    @Test
    public void connectsPollsAndFillsDashboard() {
        assertEquals("Connected", text(R.id.ble_status_tv));
        assertEquals(R.drawable.icon_ble_connect, backgroundRes(R.id.iv_ble_icon));
        // By 4 s the first poll request, 0x34 sub 1, has been written.
        run(4000);
        assertArrayEquals(frame(0x34, 1), lastWritten());

        // Each 0x35 reply of sub n is answered with a 0x34 sub n+1 request.
        send(RIDE);
        assertArrayEquals(frame(0x34, 2), lastWritten());
        assertEquals("85%", text(R.id.battery_tv));
        assertEquals(R.drawable.dianchi_5,
                shadowOf(((ImageView) screen.findViewById(R.id.batteryview_img)).getDrawable()).getCreatedFromResId());
        assertEquals("Riding", text(R.id.ble_status_tv));
        // Page texts come in layout order, with value, then unit, then label for each item.
        assertEquals("[60, RPM, Cadence, 25.3, km/h, Speed, 42, kcal, Calories]", page(0).toString());
        assertEquals("[12.3, km, Trip, 0, W, Motor power, 0.0, km/h, Average speed]", page(1).toString());
        assertEquals("[0.0, km/h, Top speed, 1:02:05, min, Riding time, 4567.8, km, Total distance]", page(2).toString());

        send(SETTINGS);
        assertArrayEquals(frame(0x34, 3), lastWritten());
        assertEquals("On", text(R.id.headLampTv));
        assertEquals("[Assist level, 2]", tileTexts(0).toString());
        assertEquals("[Headlight, On]", tileTexts(1).toString());
        assertEquals("[Speed unit, km/h]", tileTexts(2).toString());
        assertEquals("[Electronic brake, Level 3]", tileTexts(4).toString());

        // Sub 3 ends the round: no request follows it, so the write count stays the same.
        int writes = bike.written().size();
        send(SETTINGS3);
        assertEquals(writes, bike.written().size());
        assertEquals("[Screen brightness, 2]", tileTexts(3).toString());
    }

    @Test
    public void replySplitInTwoIsPutBackTogether() {
        // The first nine bytes already hold the battery at index 8, yet the text stays empty, so
        // the screen must wait for the whole frame and its check byte.
        byte[] first = Arrays.copyOfRange(RIDE, 0, 9);
        byte[] rest = Arrays.copyOfRange(RIDE, 9, RIDE.length);
        send(first);
        assertEquals("", text(R.id.battery_tv));
        send(rest);
        assertEquals("85%", text(R.id.battery_tv));
        // The sub 2 request also goes out only once the two pieces form one frame.
        assertArrayEquals(frame(0x34, 2), lastWritten());
    }

    @Test
    public void longReplySplitInTwoIsPutBackTogether() {
        // The frame is 132 bytes long. As a signed Java byte, the length 0x80 is -128, so the
        // reply only completes if the length is read as 128 unsigned.
        int[] payload = new int[0x80]; // its length byte reads 0x80
        payload[0] = 1;
        payload[5] = 85; // ride data, battery 85
        byte[] ride = frame(0x35, payload);
        send(Arrays.copyOfRange(ride, 0, 20));
        assertEquals("", text(R.id.battery_tv));
        send(Arrays.copyOfRange(ride, 20, ride.length));
        assertEquals("85%", text(R.id.battery_tv));
    }

    @Test
    public void settingsGridWritesItsFramesAndSelfChecks() {
        // RIDE and SETTINGS come first so the grid holds current values: the brake wheel opens at
        // level 3 and the headlight tile reads On.
        send(RIDE);
        send(SETTINGS);
        // Each pick writes a 0x30 frame with a sub-command and a two-byte value. Assist row 3
        // writes 3, speed-unit row 1 writes 1 and brightness row 2 writes 3, so brightness rows
        // are not sent as their own index.
        pick(0, 3);
        assertArrayEquals(frame(0x30, 0x05, 0, 3), lastWritten());
        pick(2, 1);
        assertArrayEquals(frame(0x30, 0x04, 0, 1), lastWritten());
        pick(3, 2);
        assertArrayEquals(frame(0x30, 0x0D, 0, 3), lastWritten());
        // The headlight tile toggles without a popup: it was On from SETTINGS, so the write
        // carries 0.
        tap(1);
        assertArrayEquals(frame(0x30, 0x01, 0, 0), lastWritten());

        tap(4);
        Dialog brake = ShadowDialog.getLatestDialog();
        assertEquals("Electronic brake", ((TextView) brake.findViewById(R.id.title)).getText().toString());
        WheelView wheel = brake.findViewById(R.id.item_picker);
        assertEquals(3, wheel.getCurrentItem());
        // The wheel starts at the reported level 3; confirm writes the item the wheel is moved to,
        // 5.
        wheel.setCurrentItem(5);
        brake.findViewById(R.id.confirm).performClick();
        run(50);
        assertArrayEquals(frame(0x30, 0x0B, 0, 5), lastWritten());
        assertFalse(brake.isShowing());

        // From here, Rx computation timers run only when clock is advanced, so the self-check's
        // timed steps can be taken one at a time.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        tap(5);
        // frame(0x32) has no payload, so it is 55 32 00 32.
        assertArrayEquals(frame(0x32), lastWritten());
        send(frame(0x33, 0, 0x22)); // flags: bit 1 and bit 5 abnormal
        run(100);
        DialogFragment check = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("SelfCheckingSuccessDialog");
        assertTrue(check.getDialog().isShowing());
        RecyclerView rows = check.getDialog().findViewById(R.id.recycler_view);
        // After 3 s the first row is done, the second is still loading and the third's result
        // image is hidden, so the rows are checked one after another.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        run(50);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.img).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.img).getVisibility());
        // After 15 s in all, every row has its result; the two abnormal rows are Controller and
        // Throttle.
        clock.advanceTimeBy(12, TimeUnit.SECONDS);
        run(50);
        assertEquals("[Self-check, Brake, Controller, Abnormal, Motor, Communication, Throttle, Abnormal, I see]",
                texts(check.getDialog().getWindow().getDecorView(), new ArrayList<>()).toString());
        ImageView abnormal = rows.getChildAt(4).findViewById(R.id.img);
        assertEquals(R.drawable.icon_abnormal, shadowOf(abnormal.getDrawable()).getCreatedFromResId());
        check.getDialog().findViewById(R.id.i_know).performClick();
        run(50);
        // getDialog() is null once the fragment's dialog has been dismissed.
        assertNull(check.getDialog());
    }

    @Test
    public void drawerMenuClearsDataAndSetsAutoLock() {
        // SETTINGS3 has auto clear on, so the drawer opens with the autoDataClear option marked.
        send(SETTINGS3);
        click(R.id.setting);
        FlowingDrawer drawer = screen.findViewById(R.id.layout_drawer);
        for (int frame = 0; frame < 30; frame++) { // no drawing here: the slide runs on computeScroll
            drawer.computeScroll();
            run(16);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(R.drawable.xuanze1, backgroundRes(R.id.autoDataClear));
        click(R.id.rl_manualDataClear);
        // The data-clear options write sub-command 0x13 with 0 for manual and 1 for auto, and the
        // mark moves to the option chosen.
        assertArrayEquals(frame(0x30, 0x13, 0, 0), lastWritten());
        assertEquals(R.drawable.xuanze1, backgroundRes(R.id.manualDataClear));
        click(R.id.rl_utoDataClear);
        assertArrayEquals(frame(0x30, 0x13, 0, 1), lastWritten());
        click(R.id.dataClearBtn);
        // The clear button sends 0x0E with no payload; tv1 and tv2 then write 0x07 with 1 and with
        // 0.
        assertArrayEquals(frame(0x30, 0x0E), lastWritten());
        click(R.id.tv1);
        assertArrayEquals(frame(0x30, 0x07, 0, 1), lastWritten());
        click(R.id.tv2);
        assertArrayEquals(frame(0x30, 0x07, 0, 0), lastWritten());
    }

    @Test
    public void keyCheckThenErrorReportsAreAcknowledged() {
        int writes = bike.written().size();
        // The write count is compared rather than lastWritten(), because nothing at all may be
        // written here.
        send(frame(0x06, 0, 0x05)); // before any key reply: not answered
        assertEquals(writes, bike.written().size());
        // A 0x03 reply of 0 shows the failure toast. A reply of 1 shows the success toast and
        // writes the 0x34 sub 1 request at once.
        send(frame(0x03, 0));
        assertEquals("密钥有误", TestSupport.latestToast());
        send(frame(0x03, 1));
        assertEquals("验证通过", TestSupport.latestToast());
        assertArrayEquals(frame(0x34, 1), lastWritten());
        send(frame(0x06, 0, 0x05));
        // After a passed key check, an 0x06 report is acknowledged with a bare 0x07 frame, 55 07
        // 00 07.
        assertArrayEquals(frame(0x07), lastWritten());
    }

    @Test
    public void disconnectShowsNotConnectedAndBackClosesTheLink() {
        // After the drop the icon changes, grid taps only show a toast, and the settings button
        // opens no menu fragment.
        bike.disconnect();
        run(10);
        assertEquals(R.drawable.icon_ble_not_connect, backgroundRes(R.id.iv_ble_icon));
        tap(1);
        assertEquals("Please connect the bike first", TestSupport.latestToast());
        click(R.id.setting);
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.id_container_menu));

        run(4000); // the poll's failed write reconnects
        assertEquals(R.drawable.icon_ble_connect, backgroundRes(R.id.iv_ble_icon));
        click(R.id.back_img);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        run(10);
        // send fails because the destroyed screen has closed the link.
        assertFalse(bike.send(RIDE));
    }

    @Test
    public void leavingRightAfterConnectingStartsNoPoll() {
        // The screen is destroyed before the first poll is due, so no request may be written later
        // and the link must be closed.
        controller.pause().stop().destroy();
        run(4000);
        assertTrue(bike.written().isEmpty());
        assertFalse(bike.send(RIDE));
    }
}
