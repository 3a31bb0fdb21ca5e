package com.calbenor.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.car.DeviceOperationActivity;
import com.calbenor.device.ScooterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Issue 6: the M1 / M2 / Hi-G1 screen (ble/scooter_qz) against the scooter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOperationTest {

    /**
     * open replaces the %d in NUS or FFB with an index to form the service UUID and the two
     * further UUIDs.
     */
    private static final String MAC = "C0:FF:EE:00:00:06";
    private static final String NUS = "6e40000%d-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String FFB = "0000ffb%d-0000-1000-8000-00805f9b34fb";

    private ScooterStandIn scooter;
    private ActivityController<DeviceOperationActivity> controller;
    private DeviceOperationActivity screen;
    /**
     * Head byte of every frame for the open model: 0xD6 on Hi-G1, 0xD7 on the M models. The frame
     * builders read it, so they are used only after open.
     */
    private int head;

    @After
    public void close() {
        // A test that already destroyed the screen is skipped here, so the controller is not
        // destroyed twice.
        if (!controller.get().isDestroyed()) controller.destroy();
    }

    /** Opens the screen as the scan screen does for a scooter named name. */
    private void open(String name) {
        boolean g1 = name.equals("Hi-G1");
        String uuid = g1 ? FFB : NUS, service = String.format(uuid, g1 ? 0 : 1);
        head = g1 ? 0xD6 : 0xD7;
        scooter = new ScooterStandIn(name, MAC, service, String.format(uuid, g1 ? 2 : 3),
                service, String.format(uuid, g1 ? 1 : 2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceOperationActivity.class)
                .putExtra("deviceMac", MAC).putExtra("deviceName", name);
        controller = Robolectric.buildActivity(DeviceOperationActivity.class, intent).setup();
        screen = controller.get();
        // Runs the tasks the screen queued on the main looper while it was starting.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock and runs each delayed task that falls due; this is how the
     * screen's timers are driven.
     */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** head, total length, command, body, then the low 8 bits of the sum of bytes 1..n-2. */
    private static byte[] frame(int head, int command, int... body) {
        // The frame is four bytes longer than the body (head, length, command, checksum), and the
        // length byte counts the whole frame.
        byte[] f = new byte[body.length + 4];
        f[0] = (byte) head;
        f[1] = (byte) f.length;
        f[2] = (byte) command;
        // The checksum covers length, command and body, but not the head. For example,
        // command(0xA0, 1) on head 0xD6 gives D6 07 A0 00 00 01, with sum 7 + 160 + 1 = 168 = 0xA8
        // as the last byte.
        int sum = f.length + command;
        for (int i = 0; i < body.length; i++) {
            f[i + 3] = (byte) body[i];
            sum += body[i] & 0xFF;
        }
        // The cast keeps only the low 8 bits, so the 13-byte FC frame in the Hi-G1 test sums 0x0D
        // + 0xFC = 265 and ends in 0x09.
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** 0x1D: light/mode/unit bits and the speed (tenths). */
    private byte[] live(int bits, int speed) {
        // A 14-byte body, so 18 bytes in all; the speed is split into a high byte and then a low
        // byte, and the casts in frame drop the higher bits.
        return frame(head, 0x1D, 0, bits, speed >> 8, speed, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /** 0x2D: fault/lock/system bits, trip and total (tenths), battery %. */
    private byte[] status(int bits, int trip, int total, int battery) {
        // Also 18 bytes: trip and total take two bytes each, high byte first, and the battery
        // percentage sits at body index 8.
        return frame(head, 0x2D, bits, 0x12, 0x34, trip >> 8, trip, total >> 8, total, 0, battery, 0, 0, 0, 0, 0);
    }

    private void send(byte[] frame) {
        assertTrue(scooter.send(frame));
        idle();
    }

    /** The command frame the app writes: head, 7, command, 0, value high, value low, checksum. */
    private byte[] command(int command, int value) {
        return frame(head, command, 0, value >> 8, value);
    }

    private byte[] lastWritten() {
        List<byte[]> written = scooter.written();
        // Fails with an index error if the app has written nothing yet.
        return written.get(written.size() - 1);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Compares backgrounds by the drawable resource they were created from, as Robolectric
        // records it.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** A finger pressed at fromX, moved to toX and lifted, across the middle of view. */
    private static void drag(View view, float fromX, float toX) {
        // Three events 50 ms apart at mid-height: down at fromX, move to toX, up at toX. The
        // looper is then idled so the view's reaction runs.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {fromX, toX, toX};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void dashboardShowsEachNotificationOnHiG1() {
        open("Hi-G1");
        assertEquals("Hi-G1", text(R.id.tv_device_name));
        assertEquals("Connecting…", text(R.id.not_connect));
        // Two seconds after opening, the app's latest write to the Hi-G1 is command 0xA0 with
        // value 1.
        pass(2);
        assertArrayEquals(command(0xA0, 1), lastWritten());

        // Bits 0x03 turn the headlamp on (bit 0) with mode bits 001, shown as Balance. Speed 153
        // reads 15.3, trip 258 reads 25.8 and total 1235 reads 123.5, all in km because unit bit 4
        // is clear.
        send(live(0x03, 153));
        send(status(0, 258, 1235, 80));
        assertFalse(screen.findViewById(R.id.not_connect).isShown());
        assertEquals("15.3", text(R.id.tv_speed));
        assertEquals("km/h", text(R.id.tv_speed_unit));
        assertEquals("25.8", text(R.id.tv_mileage));
        assertEquals("123.5", text(R.id.tv_total_mileage));
        assertEquals("km", text(R.id.tv_mileage_unit));
        assertEquals("km", text(R.id.tv_total_mileage_unit));
        assertEquals("80%", text(R.id.tv_dumpEnergy));
        assertEquals(R.drawable.icon_electric_quantity_adequate, background(R.id.iv_dumpEnergy));
        assertEquals("Balance", text(R.id.tv_mode_name));
        assertEquals(R.drawable.bg_operating_on, background(R.id.rl_headlamp));
        assertEquals(R.drawable.bg_operating_off, background(R.id.rl_lock));
        // the one-time FC frame goes out with the first battery reading
        byte[] fc = {(byte) 0xD6, 0x0D, (byte) 0xFC, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x09};
        // Dropping the battery from 80 to 20 percent switches to the low icon, and over both
        // readings the FC frame has been written exactly once.
        send(status(0, 258, 1235, 20));
        assertEquals(R.drawable.icon_electric_quantity_lack, background(R.id.iv_dumpEnergy));
        assertEquals(1, scooter.written().stream().filter(b -> Arrays.equals(fc, b)).count());

        // Fault bit 0x01 opens the fault dialog with its brake line and shows the error strip on
        // the screen.
        send(status(0x01, 258, 1235, 20));
        Dialog fault = ShadowDialog.getLatestDialog();
        assertTrue(fault.isShowing());
        assertTrue(fault.findViewById(R.id.tv_brake).isShown());
        assertTrue(screen.findViewById(R.id.error_layout).isShown());
        fault.findViewById(R.id.i_know).performClick();

        scooter.disconnect();
        idle();
        assertTrue(screen.findViewById(R.id.not_connect).isShown());
        assertFalse(screen.findViewById(R.id.connect).isShown());
        assertEquals("--%", text(R.id.tv_dumpEnergy));
        assertEquals(R.drawable.icon_no_kwh, background(R.id.iv_dumpEnergy));
    }

    @Test
    public void eachControlWritesItsFrameOnM1() {
        open("5TH WHEEL M1");
        send(live(0, 0));
        // Status bit 0x40 is the system bit, which sets the direction of the power switch at the
        // end.
        send(status(0x40, 0, 0, 50));
        tap(R.id.rl_lock);
        assertArrayEquals(command(0xA2, 1), lastWritten());
        tap(R.id.rl_headlamp);
        assertArrayEquals(command(0xA3, 1), lastWritten());
        tap(R.id.rl_unit);
        assertArrayEquals(command(0xAB, 1), lastWritten());
        tap(R.id.rl_learn_mode);
        assertArrayEquals(command(0xB3, 0), lastWritten());
        // Each tap on endurance flips the value: 0 first, then 1.
        tap(R.id.rl_endurance);
        assertArrayEquals(command(0xAC, 0), lastWritten());
        tap(R.id.rl_endurance);
        assertArrayEquals(command(0xAC, 1), lastWritten());

        // tile, row picked in the choice dialog, command, value sent
        int[][] choices = {
                {R.id.rl_gear, R.id.item_three, 0xA4, 2},
                {R.id.rl_luminance, R.id.item_two, 0xAA, 50},
                {R.id.rl_start_speed, R.id.item_three, 0xA7, 100},
                {R.id.rl_shutdown, R.id.item_four, 0xA8, 15},
                {R.id.rl_auto_lock, R.id.item_four, 0xA9, 180},
                {R.id.rl_cruise, R.id.item_two, 0xA6, 6},
                {R.id.rl_gear, R.id.item_four, 0xA4, 3}}; // the cruise dialog hid the fourth row
        // For each row, the test taps the tile, checks that its choice dialog shows the row, picks
        // it, and expects the dialog closed with that command and value written.
        for (int[] c : choices) {
            tap(c[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing() && dialog.findViewById(c[1]).isShown());
            dialog.findViewById(c[1]).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertArrayEquals(command(c[2], c[3]), lastWritten());
        }

        // EABS: a slider from 1 to 10, sent on OK
        tap(R.id.rl_eabs);
        Dialog eabs = ShadowDialog.getLatestDialog();
        View bar = eabs.findViewById(R.id.seekBar);
        assertTrue(bar.isShown() && bar.getWidth() > 0);
        // Dragging from the left padding to the right end moves the slider to its top level, 10.
        drag(bar, bar.getPaddingLeft(), bar.getWidth() - bar.getPaddingRight());
        assertEquals("10 level", text(eabs, R.id.tv_num));
        eabs.findViewById(R.id.tv_ok).performClick();
        idle();
        assertArrayEquals(command(0xA5, 10), lastWritten());

        // power switch: M1 switches off while the system bit is set
        tap(R.id.rl_device_switch);
        assertArrayEquals(command(0xA1, 0), lastWritten());
        assertEquals(R.drawable.icon_shutdown, background(R.id.iv_car_on_off));
    }

    @Test
    public void rideTimerCountsWhileConnectedOnM2() {
        open("5TH WHEEL M2");
        // The ride timer counts from the moment the screen opens, before any frame arrives.
        pass(3);
        assertEquals("00:00:03", text(R.id.timeView));
        // M2's switch: off while the system bit is set, else on; the timer follows
        send(status(0x40, 0, 0, 50));
        tap(R.id.rl_device_switch);
        assertArrayEquals(command(0xA1, 0), lastWritten());
        // Over each later step of 3, 2 and 3 seconds the clock gains only one second, against
        // three in the first step.
        pass(3);
        assertEquals("00:00:04", text(R.id.timeView));
        send(status(0, 0, 0, 50));
        tap(R.id.rl_device_switch);
        assertArrayEquals(command(0xA1, 1), lastWritten());
        pass(2);
        assertEquals("00:00:05", text(R.id.timeView));
        scooter.disconnect();
        pass(3);
        assertEquals("00:00:06", text(R.id.timeView));
    }

    @Test
    public void powerSwitchBeforeAnyConnectionSendsNothingOnM2() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceOperationActivity.class)
                .putExtra("deviceMac", MAC).putExtra("deviceName", "5TH WHEEL M2");
        controller = Robolectric.buildActivity(DeviceOperationActivity.class, intent).setup();
        screen = controller.get();
        tap(R.id.rl_device_switch); // no scooter in range
        assertEquals(R.drawable.icon_luminosity, background(R.id.iv_car_on_off));
    }

    @Test
    public void leavingTheScreenEndsItsTimersOnHiG1() {
        open("Hi-G1");
        pass(1);
        controller.destroy();
        pass(3);
        // A zero next-task time means no task is left on the main looper, so destroying the screen
        // removed its repeating timers.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aLastingFaultShowsOneDialogUntilItClears() {
        open("5TH WHEEL M1");
        // The fault bit stays set across two status frames with a live frame between them, yet
        // only one dialog is shown. Clearing the bit and then raising bit 0x08 shows a second one.
        send(status(0x01, 0, 0, 50));
        send(live(0, 0));
        send(status(0x01, 0, 0, 50));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        send(status(0, 0, 0, 50));
        send(status(0x08, 0, 0, 50));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void lockScreenRideShowsTheNotificationsUntilSlidOpen() {
        open("5TH WHEEL M1");
        send(live(0, 0));
        // Trip 35 and battery 64 are what the lock dialog later shows as 3.5 and 64 %.
        send(status(0, 35, 0, 64));
        tap(R.id.tv_lock_screen);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        send(live(0, 21));
        assertEquals("2.1", text(lock, R.id.tv_speed));
        assertEquals("64 %", text(lock, R.id.tv_kwh));
        assertEquals("3.5", text(lock, R.id.tv_mileage));
        // While the lock dialog is up, notifications update the dialog and not the screen behind
        // it, which still reads 0.0.
        assertEquals("0.0", text(R.id.tv_speed));

        View slide = lock.findViewById(R.id.slide_hor);
        // Sliding only to half the width leaves the dialog open; a second later, a slide to the
        // full width closes it.
        drag(slide, slide.getHeight() / 2f, slide.getWidth() / 2f);
        assertTrue(lock.isShowing());
        pass(1);
        drag(slide, slide.getHeight() / 2f, slide.getWidth());
        assertFalse(lock.isShowing());
        // Once closed, the dialog no longer follows notifications: the screen shows 2.5 while the
        // dialog keeps 2.1.
        send(live(0, 25));
        assertEquals("2.5", text(R.id.tv_speed));
        assertEquals("2.1", text(lock, R.id.tv_speed));
    }

    @Test
    public void shortOrBadChecksumFramesAreDropped() {
        open("5TH WHEEL M1");
        byte[] good = live(0, 42);
        byte[] bad = good.clone();
        bad[bad.length - 1]++;
        // A frame cut to 10 bytes and one whose checksum is one too high are both ignored, so the
        // screen stays not connected until the good frame arrives.
        send(Arrays.copyOf(good, 10));
        send(bad);
        assertTrue(screen.findViewById(R.id.not_connect).isShown());
        send(good);
        assertEquals("4.2", text(R.id.tv_speed));
    }

    @Test
    public void bitsAndTwoByteFieldsAreParsedAndMphConverted() {
        open("5TH WHEEL M2");
        // 0x17: headlamp bit 0, speed mode bits 3..1 = 011 (walk), unit bit 4 = mph
        send(live(0x17, 300));
        assertEquals("18.6", text(R.id.tv_speed));
        assertEquals("mph", text(R.id.tv_speed_unit));
        assertEquals("mph", text(R.id.tv_unit));
        assertEquals("Walk", text(R.id.tv_mode_name));
        assertEquals(R.drawable.bg_operating_on, background(R.id.rl_headlamp));
        // 0x3E: every fault but the brake (bits 1, 2, 3, 5) and the lock bit 4; unsigned two-byte fields
        send(status(0x3E, 0x8001, 0xFFFF, 90));
        assertEquals("2036.2", text(R.id.tv_mileage));
        assertEquals("4072.2", text(R.id.tv_total_mileage));
        assertEquals("mile", text(R.id.tv_total_mileage_unit));
        assertEquals(R.drawable.bg_operating_on, background(R.id.rl_lock));
    }
}
