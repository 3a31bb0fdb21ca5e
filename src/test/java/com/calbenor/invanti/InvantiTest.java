/*
 * Drives the Invanti operation screen and the DFU update screen under Robolectric, feeding them
 * frames from a ScooterStandIn and reading back what they write. frame lays out a frame in the
 * protocol's format, and status and totals put fields at the offsets the parser reads. send
 * delivers one frame and idles, while sent collects and clears everything written since its last
 * call, so each click can be compared with a list from hex. open picks the FFF0 or NUS service
 * from the model name and destroys any earlier screen first; tearDown closes the last screen and
 * the server. Tests backed by the server cover rename, unlink, the firmware check and the download
 * handed to the DFU service.
 */
package com.calbenor.invanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.DfuOtaActivity;
import com.calbenor.activity.car.InvantiOperationActivity;
import com.calbenor.ble.dfu.DfuService;
import com.calbenor.ble.invanti.BleCommunicate;
import com.calbenor.ble.invanti.InvantiNotifyBean;
import com.calbenor.device.ScooterStandIn;
import com.calbenor.server.StubServer;
import com.calbenor.utils.ByteUtils;
import com.calbenor.utils.CmdUtils;
import com.calbenor.utils.HexUtil;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.skydoves.colorpickerview.ColorPickerView;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Issue 9: the Invanti screens (ES11/ES12/ES15/ES16/ES80), their drawer menu and the DFU update. */
@RunWith(RobolectricTestRunner.class)
public class InvantiTest {

    // service, notify, write
    private static final String[] NUS = {"6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e"};
    /**
     * open uses this service for names containing ES12, ES15 or ES16, and NUS for every other
     * name.
     */
    private static final String[] FFF0 = {"0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb"};

    private StubServer server;
    private ScooterStandIn scooter;
    /**
     * open and ota destroy the current screen before building a new one, so at most one of these
     * activities is alive at a time.
     */
    private ActivityController<? extends Activity> screen;

    @After
    public void tearDown() {
        // Takes the lifecycle down in order. lowBatteryDotFlickersOnceASecondUntilTheScreenCloses
        // closes the screen itself and sets this to null, so it is not closed twice.
        if (screen != null) screen.pause().stop().destroy();
        if (server != null) server.stop();
    }

    // ---- helpers ----

    private static void idle() {
        // Runs every task the main looper has due now, without moving its clock forward; delayed
        // work needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A frame as the protocol lays it out: 5A A5 04 01 cmd 02 len payload CRC16 (low byte first). */
    private static byte[] frame(int cmd, int... payload) {
        // The body is 5 fixed bytes plus the payload. The whole frame is 2 + 5 + n + 2 bytes, so
        // status's 14-byte payload gives 23 bytes and an 11-byte payload gives 20.
        byte[] body = new byte[5 + payload.length];
        body[0] = 4;
        body[1] = 1;
        body[2] = (byte) cmd;
        body[3] = 2;
        body[4] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) body[5 + i] = (byte) payload[i];
        // The CRC covers the body only; getCRC returns it as a hex string, which is turned back
        // into two bytes. Body 04 01 32 02 02 00 01 gives 07 6D, so the lock frame is 5A A5 04 01
        // 32 02 02 00 01 07 6D.
        return ByteUtils.bytesAppend(new byte[]{0x5A, (byte) 0xA5}, body, HexUtil.hexStringToBytes(CmdUtils.getCRC(body)));
    }

    /** "20" frame: data[7] lamps, [8] work state, [10] battery, [11]/[15] speed low/high, [17] [18] inputs, [20] version. */
    private static byte[] status(int lamps, int work, int battery, int speed, int in3, int in4, int version) {
        // Offsets count from the frame start. The 7 bytes before the payload put lamps at 7,
        // battery at 10, the speed's low byte at 11 and its high byte at 15; speed 0x0190 becomes
        // 0x90 at 11 and 0x01 at 15.
        return frame(0x20, lamps, work, 0, battery, speed & 0xFF, 0, 0, 0, speed >> 8, 0, in3, in4, 0, version);
    }

    /** "21" frame: data[9..10] voltage, [11..12] current, [13..14] trip (low first), [15..16] total. */
    private static byte[] totals(int volt, int amp, int trip, int total) {
        // Voltage goes high byte first while trip and total go low byte first, and current fills
        // one byte. totals(4000, 100, 123, 345) puts 0x0F 0xA0 at 9..10, 100 at 11, 123 0 at
        // 13..14 and 0x59 0x01 at 15..16.
        return frame(0x21, 0, 0, volt >> 8, volt & 0xFF, amp, 0, trip & 0xFF, trip >> 8, total & 0xFF, total >> 8, 0, 0, 0);
    }

    private InvantiOperationActivity open(String bleName, String mac, String bikeId) {
        if (screen != null) screen.pause().stop().destroy();
        // ES12, ES15 and ES16 match this pattern; ES11 and ICOTECH ES80 fall through to NUS.
        String[] u = bleName.matches(".*ES1[256].*") ? FFF0 : NUS;
        // The service UUID is passed twice, once beside the notify characteristic and once beside
        // the write characteristic.
        scooter = new ScooterStandIn(bleName, mac, u[0], u[1], u[0], u[2]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvantiOperationActivity.class)
                .putExtra("deviceMac", mac).putExtra("deviceName", "My scooter").putExtra("data", bikeId);
        ActivityController<InvantiOperationActivity> c = Robolectric.buildActivity(InvantiOperationActivity.class, intent).setup();
        screen = c;
        // Two idles run before the check; the hint being GONE is how the test knows the link is
        // up.
        idle();
        idle();
        assertEquals("connected", View.GONE, c.get().findViewById(R.id.tv_hint).getVisibility());
        return c.get();
    }

    private void send(byte[] f) {
        // A false return from send fails here, before a display check further on could fail for a
        // less clear reason.
        assertTrue(scooter.send(f));
        idle();
    }

    /** Frames the app wrote since the last call, as hex. */
    private List<String> sent() {
        // Idling first lets writes posted by the last action reach the scooter before the list is
        // read.
        idle();
        List<String> out = new ArrayList<>();
        for (byte[] b : scooter.written()) out.add(HexUtil.formatHexString(b));
        // Clearing the list is what limits the next call to newer frames.
        scooter.written().clear();
        return out;
    }

    private List<String> click(View v) {
        // performClick returns false when no click listener is set, so a control without a handler
        // fails here.
        assertTrue(v.performClick());
        return sent();
    }

    /**
     * With no arguments this returns an empty list, which is how a test states that nothing was
     * written.
     */
    private static List<String> hex(byte[]... frames) {
        List<String> out = new ArrayList<>();
        for (byte[] f : frames) out.add(HexUtil.formatHexString(f));
        return out;
    }

    /** Runs the main looper, its clock too (FileDownloader hands its reports on with delays), until cond holds. */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The deadline uses wall-clock time because the download runs on real threads; each pass
        // moves the looper clock 10 ms and sleeps 5 ms of real time.
        for (long end = System.currentTimeMillis() + 10_000; !cond.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean bg(View v, int drawable) {
        // Handles views with no background, and compares ConstantState by identity; a background
        // inflated from the same resource shares the cached state.
        return v.getBackground() != null && v.getBackground().getConstantState()
                == v.getContext().getDrawable(drawable).getConstantState();
    }

    private static View menu(InvantiOperationActivity a) {
        // The menu fragment appears only after the first frame, so this returns null before then,
        // as dashboardPerModel checks.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.id_container_menu);
        return f == null ? null : f.getView();
    }

    // ---- job 1: connect and dashboard, per model ----

    @Test
    public void dashboardPerModel() {
        InvantiOperationActivity a = open("ES11", "C0:00:00:00:09:11", "1");
        assertNull("no menu before the first frame", menu(a));
        // headlamp on, 80 %, speed 0x0190, gear D (bits 0,1,0), km, aura state 3 (bit1), version 1.2
        send(status(0x10, 0, 80, 0x0190, 0x02, 0x02, 0x12));
        send(totals(4000, 100, 123, 345));
        // Speed 0x0190 is 400, shown as 40.00 km/h.
        assertEquals("40.00", text(a, R.id.tv_speed));
        assertEquals("km/h", text(a, R.id.tv_speed_unit));
        assertEquals("80%", text(a, R.id.tv_dumpEnergy));
        assertEquals(80, ((ProgressBar) a.findViewById(R.id.pb_kwh_value)).getProgress());
        // At 80 % the fifth battery dot is filled green.
        assertTrue(bg(a.findViewById(R.id.iv_battery_5), R.drawable.bg_circle_20dp_color279626));
        assertTrue(bg(a.findViewById(R.id.bt_open_headlamp), R.drawable.bg_circle_fd5240));
        assertTrue(bg(a.findViewById(R.id.iv_gear), R.drawable.icon_gear_d));
        assertTrue(bg(a.findViewById(R.id.auraHeadlamp3), R.drawable.bg_side_color_80999999));
        // The trip of 123 is in tenths, so it shows as 12.3; the total of 345 is shown as sent.
        assertEquals("12.3", text(a, R.id.tv_mileage));
        assertEquals("345", text(a, R.id.tv_total_mileage));
        assertEquals("40", text(a, R.id.tv_motorPower)); // 40.00 V x 1.00 A
        // ES11 has the aura tab but no EABS tab, and its menu shows ll and hides ll_1.
        assertTrue(shown(a.getWindow().getDecorView(), R.id.ll_aura));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.ll_eabs));
        View m = menu(a);
        assertNotNull("menu after the first frame", m);
        assertEquals("C0:00:00:00:09:11", ((TextView) m.findViewById(R.id.tv_mac)).getText().toString());
        assertTrue(shown(m, R.id.ll));
        assertFalse(shown(m, R.id.ll_1));

        // ES12: fff0 service, dots from the 11th frame, its own gear icons, mph
        a = open("ES12", "C0:00:00:00:09:12", "1");
        // The same frame is sent eleven times; the dot checks below hold only once the eleventh
        // has arrived.
        for (int i = 0; i < 11; i++) send(status(0x10, 0, 30, 0x0190, 0x0B, 0, 0x12)); // gear S, mph
        assertEquals("24.90", text(a, R.id.tv_speed));
        assertEquals("mph", text(a, R.id.tv_speed_unit));
        // At 30 % the second dot is orange and the third is left empty.
        assertTrue(bg(a.findViewById(R.id.iv_battery_2), R.drawable.bg_circle_3dp_colorfba61e));
        assertTrue(bg(a.findViewById(R.id.iv_battery_3), R.color.transparent));
        assertTrue(bg(a.findViewById(R.id.iv_gear_es12), R.drawable.icon_gear_s_es12));
        assertTrue(bg(a.findViewById(R.id.headlight), R.drawable.headlight));
        assertTrue(shown(a.getWindow().getDecorView(), R.id.ll_battery_horizontal));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.ll_aura));
        // ES12's menu has one speed-unit row in place of the separate km row.
        assertTrue(shown(menu(a), R.id.rl_speed_unit));
        assertFalse(shown(menu(a), R.id.rl_km));

        // ES15: EABS bar of three steps showing the reported level (bits 5-7 = 0,1,0 → 1)
        a = open("ES15", "C0:00:00:00:09:15", "1");
        send(status(0, 0, 50, 0, 0x40, 0, 0x12));
        SeekBar sb = a.findViewById(R.id.sb_normal);
        // Three steps means a max of 2, and ES15 also shows the EABS off control.
        assertEquals(2, sb.getMax());
        assertEquals(1, sb.getProgress());
        assertTrue(shown(a.getWindow().getDecorView(), R.id.ll_close_abs));

        // ES16: no EABS, no aura, no versions row
        a = open("ES16", "C0:00:00:00:09:16", "1");
        send(status(0, 0, 50, 0, 0, 0, 0x12));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.ll_eabs));
        // ES16 gets its own background image, and its menu has no versions row.
        assertTrue(bg(a.findViewById(R.id.iv_bg), R.drawable.es16_img));
        assertFalse(shown(menu(a), R.id.rl_versions));

        // ICOTECH ES80: the NUS service like ES11, no cruise rows in the menu
        a = open("ICOTECH ES80", "C0:00:00:00:09:80", "1");
        send(status(0, 0, 5, 0x0190, 0, 0, 0x12));
        // ES80 shows the battery percentage as sent: 5 %.
        assertEquals("5%", text(a, R.id.tv_dumpEnergy));
        assertFalse(shown(menu(a), R.id.rl_cruiseControlState));
        assertFalse(shown(menu(a), R.id.rl_cruiseControl));
    }

    // ---- job 2: ride timer ----

    @Test
    public void rideTimerCountsWhileMoving() {
        // A reported speed of 400 is what makes the screen count riding time.
        InvantiOperationActivity a = open("ES11", "C0:00:00:00:09:21", "1");
        send(status(0, 0, 80, 0x0190, 0x02, 0, 0x12));
        long start = SystemClock.uptimeMillis();
        // Steps of 100 ms, at most 120 of them (12 s), stopping as soon as ten seconds show.
        for (int i = 0; i < 120 && !text(a, R.id.timeView).equals("00:00:10"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        long took = SystemClock.uptimeMillis() - start;
        // Ten 900 ms ticks end at 9000 ms. A one-second tick would reach ten only at 10000 ms,
        // which is above the 9600 bound.
        assertTrue("ten seconds counted in " + took + " ms", took >= 9000 && took < 9600); // a tick per 900 ms
        // Speed 0 stops the count, so five more seconds leave the display at ten seconds.
        send(status(0, 0, 80, 0, 0x02, 0, 0x12)); // standing still
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("00:00:10", text(a, R.id.timeView));
    }

    @Test
    public void rideTimerCountsOnceAfterAReconnect() {
        InvantiOperationActivity a = open("ES11", "C0:00:00:00:09:22", "1");
        // Reconnecting through the icon must not leave a second timer running. 9500 ms holds ten
        // 900 ms ticks, so two timers would show about twenty seconds instead of ten.
        scooter.disconnect();
        idle();
        assertTrue(shown(a.getWindow().getDecorView(), R.id.tv_hint));
        a.findViewById(R.drawable.icon_ble_not_connect).performClick(); // the icon's id tells the link state
        idle();
        idle();
        assertFalse(shown(a.getWindow().getDecorView(), R.id.tv_hint));
        send(status(0, 0, 80, 0x0190, 0x02, 0, 0x12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500)); // ten 900 ms ticks
        assertEquals("00:00:10", text(a, R.id.timeView));
    }

    @Test
    public void lowBatteryDotFlickersOnceASecondUntilTheScreenCloses() {
        InvantiOperationActivity a = open("ES11", "C0:00:00:00:09:23", "1");
        View dot = a.findViewById(R.id.iv_battery_1);
        // The battery goes low, recovers to 30 and goes low again, so the low state is entered
        // twice. If each entry started its own flicker, two toggles a second would cancel out and
        // the checks below would fail.
        send(status(0, 0, 5, 0, 0x02, 0, 0x12));                 // below 10 %
        send(status(0, 0, 30, 0, 0x02, 0, 0x12));
        send(status(0, 0, 5, 0, 0x02, 0, 0x12));                 // low again
        for (int i = 0; i < 3; i++) {
            int before = dot.getVisibility();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // The dot's visibility must change exactly once within each second.
            assertTrue("toggled in second " + i, before != dot.getVisibility());
        }
        // After the screen is destroyed, the dot must keep the visibility it had, which shows the
        // flicker stopped with the screen.
        screen.pause().stop().destroy();
        screen = null;
        int closed = dot.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(closed, dot.getVisibility());
    }

    // ---- job 3: controls ----

    @Test
    public void controlsWriteTheirFrames() {
        InvantiOperationActivity a = open("ES11", "C0:00:00:00:09:31", "1");
        send(status(0, 0, 80, 0, 0x02, 0, 0x12));
        // This discards the frames written while connecting, so each click below is compared with
        // its own frames only.
        sent();
        assertEquals(hex(frame(0x33, 0, 0, 1, 0, 0, 0, 0)), click(a.findViewById(R.id.bt_open_headlamp)));
        assertEquals(hex(frame(0x33, 0, 0, 0, 0, 0, 0, 0)), click(a.findViewById(R.id.bt_close_headlamp)));
        click(a.findViewById(R.id.ll_gear));
        assertTrue(shown(a.getWindow().getDecorView(), R.id.ll_bg_gear));
        int[] gears = {R.id.bt_gear_walk, R.id.bt_gear_eco, R.id.bt_gear_d, R.id.bt_gear_s};
        // Walk, eco, D and S send gears 0 to 3 in the second payload byte of command 0x35.
        for (int g = 0; g < 4; g++) assertEquals(hex(frame(0x35, 0, g, 0)), click(a.findViewById(gears[g])));
        assertEquals(hex(frame(0x38, 0, 3, 3)), click(a.findViewById(R.id.bt_3)));  // cruise on
        assertEquals(hex(frame(0x38, 0, 0, 0)), click(a.findViewById(R.id.bt_4)));  // cruise off
        assertEquals(hex(frame(0x3C, 0, 0)), click(a.findViewById(R.id.bt_1)));     // km
        assertEquals(hex(frame(0x3C, 0, 1)), click(a.findViewById(R.id.bt_2)));     // mph

        click(a.findViewById(R.id.ll_aura));
        assertTrue(shown(a.getWindow().getDecorView(), R.id.ll_led));
        int[] colours = {R.id.auraHeadlamp1, R.id.auraHeadlamp2, R.id.auraHeadlamp3, R.id.auraHeadlamp4};
        for (int k = 0; k < 4; k++) {
            click(a.findViewById(colours[k]));
            // The picker's listener is called directly with a known colour, so the expected bytes
            // are fixed. The slot k (0 for auraHeadlamp1) and the red, green and blue bytes follow
            // 0xFF in the frame.
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            ((ColorPickerView) d.findViewById(R.id.colorPickerView)).fireColorListener(Color.rgb(10 * k, 20, 30), true);
            assertEquals(hex(frame(0x33, 0, 2, 0xFF, k, 10 * k, 20, 30)), sent());
            // Each dialog is dismissed before the next slot opens its own.
            d.dismiss();
        }
        int[] effects = {R.id.auraHeadlamp5, R.id.auraHeadlamp6, R.id.auraHeadlamp7, R.id.auraHeadlamp8, R.id.auraHeadlamp9};
        int[] codes = {0x0A, 0x0B, 0x0C, 0x0D, 0x07};
        // Effects 5 to 9 send their code in the slot byte, with the colour bytes zero.
        for (int k = 0; k < 5; k++) assertEquals(hex(frame(0x33, 0, 2, 0xFF, codes[k], 0, 0, 0)), click(a.findViewById(effects[k])));
        // Aura off also clears the 0xFF byte, and its button becomes the highlighted one.
        assertEquals(hex(frame(0x33, 0, 2, 0, 0, 0, 0, 0)), click(a.findViewById(R.id.auraHeadlamp10))); // aura off
        assertTrue(bg(a.findViewById(R.id.auraHeadlamp10), R.drawable.bg_side_color_80999999));

        // lock by the button; once locked, clicks are ignored and a swipe up unlocks
        assertEquals(hex(frame(0x32, 0, 1)), click(a.findViewById(R.id.bt_lock)));
        // Work byte 0x20 reports the lock, which shows the locked overlay and hides rl.
        send(status(0, 0x20, 80, 0, 0x02, 0, 0x12));
        assertTrue(shown(a.getWindow().getDecorView(), R.id.ll_lock));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.rl));
        // While locked, the headlamp button writes nothing.
        assertEquals(hex(), click(a.findViewById(R.id.bt_open_headlamp)));
        View lockSet = a.findViewById(R.id.rl_lockset);
        // An upward move of 80 px (y 400 to 320) within 100 ms unlocks, sending 0x32 with 0.
        long t = SystemClock.uptimeMillis();
        lockSet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        lockSet.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 320, 0));
        assertEquals(hex(frame(0x32, 0, 0)), sent());

        // ES15's EABS bar runs 0..2 and sends one step up
        a = open("ES15", "C0:00:00:00:09:35", "1");
        send(status(0, 0, 80, 0, 0x02, 0, 0x12));
        sent();
        click(a.findViewById(R.id.ll_eabs));
        SeekBar sb = a.findViewById(R.id.sb_normal);
        // A zero width would make the end-of-bar touch meaningless, so the layout is checked
        // first.
        assertTrue(sb.getWidth() > 0);
        t = SystemClock.uptimeMillis();
        // Touching the right end sets progress 2, the max, and the frame carries progress plus
        // one: 3.
        sb.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sb.getWidth() - 1, 5, 0));
        sb.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sb.getWidth() - 1, 5, 0));
        assertEquals(2, sb.getProgress());
        assertEquals(hex(frame(0x37, 0, 3)), sent());
    }

    // ---- job 4: the drawer menu ----

    @Test
    public void menuRows() throws Exception {
        server = TestSupport.startServer();
        String user = TestSupport.signIn(server, "rider@example.com", "secret1");
        // The bike is registered with model code S1 so that the menu's rename and unlink reach a
        // real record.
        String bikeId = server.addBike(user, "My scooter", "S1", "C0:00:00:00:09:41").getString("id");
        InvantiOperationActivity a = open("ES11", "C0:00:00:00:09:41", bikeId);
        send(status(0, 0, 80, 0, 0x02, 0, 0x12)); // start mode 0 (zero start), cruise off, km
        sent();
        a.findViewById(R.id.iv_menu).performClick(); // the drawer slides open (no animation frames here)
        idle();
        View m = menu(a);
        assertEquals("My scooter", ((TextView) m.findViewById(R.id.tv_car_name)).getText().toString());

        assertEquals(hex(frame(0x3C, 0, 1)), click(m.findViewById(R.id.rl_mph)));
        assertTrue(shown(m, R.id.iv_mph));
        assertEquals(hex(frame(0x3C, 0, 0)), click(m.findViewById(R.id.rl_km)));
        SwitchButton start = m.findViewById(R.id.switch_start), cruise = m.findViewById(R.id.switch_cruiseControlState);
        // Start mode 0 shows the switch on. Clicking the row sends 0x39 with 0, 1, 0, opens a
        // loading dialog and turns the switch off at once.
        assertTrue(start.isChecked());
        assertEquals(hex(frame(0x39, 0, 1, 0)), click(m.findViewById(R.id.rl)));
        assertTrue("loading dialog", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(start.isChecked());
        // The cruise row sends 0x38 with 0, 3, 3, the same frame as bt_3 on the dashboard.
        assertEquals(hex(frame(0x38, 0, 3, 3)), click(m.findViewById(R.id.rl_startState)));
        assertTrue(cruise.isChecked());

        // restore settings: 0x32 at once, then six frames 300 ms apart
        assertEquals(hex(frame(0x32, 0, 0)), click(m.findViewById(R.id.rl_restore_settings)));
        // The six frames after the first need 1800 ms at 300 ms spacing, and 2100 ms covers that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(hex(frame(0x33, 0, 0, 0, 0, 0, 0, 0), frame(0x33, 0, 2, 0xFF, 0x0A, 0, 0, 0), frame(0x35, 0, 3, 0),
                frame(0x3C, 0, 0), frame(0x38, 0, 0, 0), frame(0x39, 0, 1, 0)), sent());

        // rename through the server
        m.findViewById(R.id.rl_modification_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText("Blue one");
        d.findViewById(R.id.tv_right).performClick();
        TextView name = m.findViewById(R.id.tv_car_name);
        // Waits until the menu shows the new name, then checks that the dialog has closed and the
        // server has stored the name.
        TestSupport.idleUntil(() -> "Blue one".equals(name.getText().toString()));
        assertFalse(d.isShowing());
        assertEquals("Blue one", server.bikes().get(0).getString("carName"));

        // versions → the update screen
        m.findViewById(R.id.rl_versions).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DfuOtaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C0:00:00:00:09:41", next.getStringExtra("mac"));
        assertEquals("ES11", next.getStringExtra("name"));
        // versions carries the raw byte 0x12, and maxVersions its two hex digits with a dot
        // between: 1.2.
        assertEquals(0x12, next.getIntExtra("versions", -1));
        assertEquals("1.2", next.getStringExtra("maxVersions"));

        // unlink: confirmed, the server drops the binding and the screen closes
        m.findViewById(R.id.Unlink).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        // Waits for the screen to finish, then checks that the server holds no bike.
        TestSupport.idleUntil(a::isFinishing);
        assertTrue(server.bikes().isEmpty());

        // the other models' rows: zero start and cruise icons, ES12's unit pair
        a = open("ES12", "C0:00:00:00:09:42", bikeId);
        send(status(0, 0, 80, 0, 0x02, 0, 0x12));
        sent();
        m = menu(a);
        // ES12 uses rl_zero_start, rl_cruiseControl and the ll_mph/ll_km pair, and they send the
        // same frames as ES11's rows.
        assertEquals(hex(frame(0x39, 0, 1, 0)), click(m.findViewById(R.id.rl_zero_start)));
        assertEquals(hex(frame(0x38, 0, 3, 3)), click(m.findViewById(R.id.rl_cruiseControl)));
        assertEquals(hex(frame(0x3C, 0, 1)), click(m.findViewById(R.id.ll_mph)));
        assertEquals(hex(frame(0x3C, 0, 0)), click(m.findViewById(R.id.ll_km)));
    }

    // ---- job 5: firmware update ----

    private DfuOtaActivity ota(String maxVersions) {
        // Closes any earlier screen first, as open does.
        if (screen != null) screen.pause().stop().destroy();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DfuOtaActivity.class)
                .putExtra("mac", "C0:00:00:00:09:51").putExtra("name", "ES11").putExtra("versions", 0x12).putExtra("maxVersions", maxVersions);
        ActivityController<DfuOtaActivity> c = Robolectric.buildActivity(DfuOtaActivity.class, intent).setup();
        screen = c;
        // The screen checks the version against the server, and a non-empty hint means that check
        // has returned.
        TestSupport.idleUntil(() -> text(c.get(), R.id.tv_versions_hint).length() > 0);
        return c.get();
    }

    @Test
    public void firmwareUpdate() throws Exception {
        server = TestSupport.startServer();
        // With both the server and the scooter at 1.2 there is nothing newer, so the update row rl
        // stays hidden.
        server.setFirmwareVersion("1.2");
        DfuOtaActivity a = ota("1.2");
        assertEquals("This is the latest version", text(a, R.id.tv_versions_hint));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.rl));

        // With the server at 1.3 the firmware is newer, so rl is shown.
        server.setFirmwareVersion("1.3");
        a = ota("1.2");
        assertEquals("A new version is available", text(a, R.id.tv_versions_hint));
        assertTrue(shown(a.getWindow().getDecorView(), R.id.rl));

        // Robolectric runs no services: bind FileDownloader's own (real) service for the download
        Application app = RuntimeEnvironment.getApplication();
        Intent svc = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, svc).create().get().onBind(svc);
        shadowOf(app).setComponentNameAndServiceForBindService(svc.getComponent(), binder);
        // Clicking ll_ota leads, through the download, to a start of DfuService, which the loop
        // below waits for.
        a.findViewById(R.id.ll_ota).performClick();
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            // Every started service is drained and only DfuService starts are kept; any other
            // start is skipped.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (DfuService.class.getName().equals(i.getComponent().getClassName())) started.add(i);
            }
            return !started.isEmpty();
        });
        Intent dfu = started.get(0);
        // The DFU intent names the scooter's MAC and the path of the downloaded zip.
        assertEquals("C0:00:00:00:09:51", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File zip = new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        try (ZipFile z = new ZipFile(zip)) { // the server's firmware zip
            assertEquals("firmware 1.3", new String(z.getInputStream(z.getEntry("app.bin")).readAllBytes()));
        }

        // the DFU service reports through the library's broadcasts
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        // Progress 42 for the same address shows in the upgrade hint.
        lbm.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, 42)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, "C0:00:00:00:09:51"));
        idle();
        assertEquals("Progress：42", text(a, R.id.tv_upgrade_hint));
        // PROGRESS_COMPLETED makes the screen show a success toast and finish.
        lbm.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, "C0:00:00:00:09:51"));
        idle();
        assertEquals("UpgradeSucceed", TestSupport.latestToast());
        assertTrue(a.isFinishing());
    }

    // ---- rules ----

    @Test
    public void crcOfLockFrame() {
        // 5A A5 04 01 32 02 02 00 01 ends 07 6D: the CRC covers 04 .. 01, low byte first
        assertEquals("07 6D", CmdUtils.getCRC(new byte[]{4, 1, 0x32, 2, 2, 0, 1}));
    }

    @Test
    public void bitFieldsOf20Frame() {
        // Built with a null first argument so that parseCmd can be called directly, with no screen
        // involved.
        BleCommunicate ble = new BleCommunicate(null, RuntimeEnvironment.getApplication(), "ES11", "C0:00:00:00:09:61");
        // lamps 0x15: aura, left, head; work 0xA0: lock, charging; in3 0x79: eco (1,0,0), mph, fortified,
        // abs (1,1,0); in4 0x4D: aura state (1,0,1,1), cruise switch on, start mode 0; speed 0x9C40
        InvantiNotifyBean b = ble.parseCmd(status(0x15, 0xA0, 57, 0x9C40, 0x79, 0x4D, 0x21));
        assertEquals(Arrays.asList(1, 0, 1, 0, 1), Arrays.asList(b.auraHeadlamp, b.rightHeadlamp, b.leftHeadlamp, b.tailHeadlamp, b.headlamp));
        assertEquals(Arrays.asList(1, 0, 1, 57), Arrays.asList(b.lockState, b.cruiseControlState, b.chargedState, b.surplusBattery));
        assertEquals(Arrays.asList(3, 1, 1, 2), Arrays.asList(b.speedMode, b.mileageUnit, b.fortify, b.abs));
        assertEquals(Arrays.asList(8, 1, 0), Arrays.asList(b.lightStateInt, b.isCruiseControl, b.startMode));
        // 0x9C40 is 40000; divided by ten it gives 4000.0.
        assertEquals(4000.0f, b.currentSpeed, 0.001f); // a high byte of 0x80 or more, unsigned
        assertEquals(0x21, b.dashboardVersions);
        // Version 0x21 becomes "2.1": its two hex digits with a dot between.
        assertEquals("2.1", b.maxVersions);
        // assertSame shows parseCmd returns one bean for both frame kinds, so a 21 frame updates
        // the object already returned for the 20 frame.
        assertSame(b, ble.parseCmd(totals(3600, 0, 0, 0)));
        assertEquals(3600, b.currentVDC);
        assertEquals(1, b.lockState); // a "21" frame leaves the "20" fields
    }

    // ---- frames and devices the connection must take ----

    @Test
    public void statusFrameOfTwentyBytesIsShown() {
        InvantiOperationActivity a = open("ES11", "C0:00:00:00:09:71", "1");
        // An 11-byte payload gives a 20-byte frame that ends at the inputs; the speed bytes 0x90
        // and 0x01 still give 400, shown as 40.00.
        byte[] f = frame(0x20, 0x10, 0, 0, 80, 0x90, 0, 0, 0, 0x01, 0, 0x02); // no version byte
        assertEquals(20, f.length);
        send(f);
        assertEquals("80%", text(a, R.id.tv_dumpEnergy));
        assertEquals("40.00", text(a, R.id.tv_speed));
    }

    @Test
    public void deviceWithoutANameIsSubscribedOnTheNusService() {
        // No advertised name is given here. The communicator is handed "My scooter", and the
        // scooter listens on the NUS service.
        scooter = new ScooterStandIn(null, "C0:00:00:00:09:72", NUS[0], NUS[1], NUS[0], NUS[2]);
        new BleCommunicate(null, RuntimeEnvironment.getApplication(), "My scooter", "C0:00:00:00:09:72");
        idle();
        idle();
        // A true send shows that notifications were turned on over NUS; disconnecting afterwards
        // ends the link before the next test.
        assertTrue("notifications on", scooter.send(status(0, 0, 80, 0, 0x02, 0, 0x12)));
        scooter.disconnect();
        idle();
    }
}
