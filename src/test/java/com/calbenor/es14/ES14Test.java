/*
 * Drives the ES14 operation screen under Robolectric against an ApiBleScooter. The scooter's
 * writes list holds each written frame as text, and its dk, light and ble arrays hold the values
 * the screen reads. Most tests open the screen through open, which builds the scooter first,
 * starts the activity with the same MAC and calls answer. Tests then set registers, let es14.run
 * pass time, and either read views back or compare the last write with frame or colour. The BLE
 * library keeps one state per process, so reset clears it before each test and close drops every
 * link after it. Three tests only check that the main looper settles once the link is gone.
 */
package com.calbenor.es14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.mylibrary.API_BLE;
import com.calbenor.R;
import com.calbenor.activity.car.ES14OperationActivity;
import com.calbenor.device.ApiBleScooter;
import com.calbenor.TestSupport;
import com.calbenor.activity.ES14OtaActivity;
import com.calbenor.activity.ES14SetAmbientLightingActivity;
import com.calbenor.server.StubServer;
import com.clj.fastble.BleManager;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ES14Test {

    /**
     * Shared address for most tests; faultCodeTable builds its own address in each iteration so
     * that each fault is raised on a separate scooter.
     */
    static final String MAC = "C4:5A:10:00:14:01";
    /**
     * Replaced on every call to open, so after a second open the earlier scooter can no longer be
     * reached from the test.
     */
    ApiBleScooter es14;
    /**
     * The activity from the latest open; walkGearBeforeTheScooterConnects sets it directly, and
     * leavingTheScreenEndsItsPolling's first screen is never stored here.
     */
    ES14OperationActivity screen;

    @Before
    public void reset() {
        API_BLE.getInstance().ResetData(); // the library's state is one per process
    }

    @After
    public void close() {
        // BleManager is reached through a single shared instance, so a link left open here would
        // still be up when the next test connects to the same MAC.
        BleManager.getInstance().disconnectAllDevice();
    }

    /** Opens the screen as Home's bound-device list does (model code S3) and lets it connect. */
    void open(String name, String mac, String bikeId) {
        // The scooter is built before the activity, so the connection the screen starts during
        // setup has a device at mac; walkGearBeforeTheScooterConnects covers the case with none.
        es14 = new ApiBleScooter(name, mac);
        es14.dk[130] = 2; // four gears
        Intent intent = new Intent().putExtra("deviceMac", mac).putExtra("deviceName", "My " + name).putExtra("data", bikeId);
        // setup takes the activity through create, start, resume and visible, so its views and the
        // menu fragment exist when this returns.
        screen = Robolectric.buildActivity(ES14OperationActivity.class, intent).setup().get();
        // Called once after setup, and by click after every click, before the test reads anything
        // back.
        es14.answer();
    }

    View v(int id) {
        return screen.findViewById(id);
    }

    /** A view of the menu fragment (its ids repeat the screen's). */
    View m(int id) {
        // Searches inside the fragment's own view: because the ids repeat, screen.findViewById
        // could return the screen's view with the same id instead.
        return screen.getSupportFragmentManager().findFragmentById(R.id.id_container_menu).getView().findViewById(id);
    }

    void click(View view) {
        view.performClick();
        es14.answer();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and only the action and position vary;
        // that is all the lock panel, seek bar and colour picker need here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static boolean shows(View view, int drawable) {
        // Compares constant states rather than drawable objects, because a background inflated
        // from a resource shares its ConstantState with a fresh getDrawable of the same id; colour
        // ids such as R.color.transparent work the same way.
        return view.getBackground().getConstantState().equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** The last frame written, decoded: "unit register=value,...". */
    String last() {
        // Throws when nothing has been written, since the index is then -1; every caller reads it
        // after a click or run that is expected to write.
        return es14.writes.get(es14.writes.size() - 1);
    }

    static String frame(int unit, int register, int... values) {
        // The unit is printed in hex and the register in decimal, so frame(0x20, 242, 1) gives "20
        // 242=1" and frame(0x80, 3, 1) gives "80 3=1".
        StringBuilder w = new StringBuilder(String.format("%x %d=", unit, register));
        // Values are joined by commas with none before the first, so frame(0x20, 209, -0x7530)
        // gives "20 209=-30000".
        for (int i = 0; i < values.length; i++) w.append(i > 0 ? "," : "").append(values[i]);
        return w.toString();
    }

    /** A light colour as written: red and green in the register, blue in the next. */
    static String colour(int register, int color) {
        // Red fills the low byte and green the high byte, cast to short to match the signed value
        // recorded. For example, red 0x10 and green 0xC8 give 0xC810, which is -14320 as a short,
        // so the frame reads "80 12=-14320," followed by blue.
        return frame(0x80, register, (short) (Color.red(color) | Color.green(color) << 8), Color.blue(color));
    }

    @Test
    public void connectPollsAndDrawsTheDashboard() {
        // Model name ES14 with bike id "1"; only menuRows needs a real bike id from the server.
        open("ES14", MAC, "1");
        assertTrue(shows(v(R.id.iv_ble_icon), R.drawable.icon_ble_connect));
        assertEquals("My ES14", text(v(R.id.tv_device_name)));
        assertFalse(shown(v(R.id.tv_hint)));
        assertEquals(MAC, text(m(R.id.tv_mac)));
        // The values below are raw register contents; the expected texts further on are what the
        // screen derives from them.
        es14.dk[39] = 2340;                                       // 23.40 km/h
        es14.dk[71] = 4800;                                       // 48.00 V
        es14.dk[72] = 1050;                                       // 10.50 A
        es14.dk[50] = 3725;                                       // riding time, s
        es14.dk[34] = 35;                                         // battery %
        es14.dk[47] = 1250;                                       // trip, 10 m
        // The total spans two registers, low half first. 123456 is 0x1E240, so dk[41] holds 0xE240
        // (-7616 as a short) and dk[42] holds 1; the screen shows this as "123" km.
        es14.dk[41] = (short) (123456 & 0xffff);                  // total, m
        es14.dk[42] = (short) (123456 >> 16);
        es14.dk[242] = 1;                                         // headlamp on
        es14.dk[126] = 2;                                         // ECO
        es14.dk[209] = (short) -0x1770;                           // EABS middle
        es14.light[3] = 5;                                        // aura mode 5
        es14.dk[27] = 0x0E;                                       // throttle Hall fault
        es14.run(2000);
        // At least eight reads in two seconds shows that the screen keeps polling rather than
        // reading once after it connects.
        assertTrue(es14.reads >= 8);
        // 2340 hundredths of km/h is 23.40, which the screen shows as "23.4".
        assertEquals("23.4", text(v(R.id.tv_speed)));
        assertEquals("km/h", text(v(R.id.tv_speed_unit)));
        // Power is voltage times current: 48.00 V × 10.50 A = 504, shown as a whole number.
        assertEquals("504", text(v(R.id.tv_motorPower)));
        // 3725 s is 1 h and 125 s, which is 1 h 2 min; the remaining 5 s are not shown.
        assertEquals("1h2m", text(v(R.id.timeView)));
        assertEquals("35%", text(v(R.id.tv_dumpEnergy)));
        ProgressBar battery = (ProgressBar) v(R.id.pb_kwh_value);
        assertEquals(35, battery.getProgress());
        // The bar's progress layer is a ClipDrawable wrapping a GradientDrawable, and that
        // drawable's colour follows the battery band.
        Drawable band = ((ClipDrawable) ((LayerDrawable) battery.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress)).getDrawable();
        assertEquals(0xFFFBA61E, ((GradientDrawable) band).getColor().getDefaultColor()); // 20..49 %
        // The trip counts in 10 m steps: 1250 × 10 m = 12.5 km, shown as "12".
        assertEquals("12", text(v(R.id.tv_mileage)));
        assertEquals("km", text(v(R.id.tv_mileage_unit)));
        assertEquals("123", text(v(R.id.tv_total_mileage)));
        assertEquals("km", text(v(R.id.tv_total_mileage_unit)));
        assertTrue(shows(v(R.id.bt_open_headlamp), R.drawable.bg_circle_fd5240));
        assertTrue(shows(v(R.id.bt_close_headlamp), R.drawable.bg_side_color_60999999));
        // With lock state 0 the lock button shows and the locked overlay stays hidden;
        // controlsWriteTheirFrames checks the reverse after locking.
        assertTrue(shown(v(R.id.bt_lock)));
        assertFalse(shown(v(R.id.ll_lock)));
        assertTrue(shows(v(R.id.iv_gear), R.drawable.icon_gear_eco));
        // The value -0x1770 (-6000) in register 209 puts the EABS bar on step 1.
        assertEquals(1, ((SeekBar) v(R.id.sb_normal)).getProgress());
        // Aura mode 5 highlights its own button, while the other buttons, such as auraHeadlamp1,
        // keep a transparent background.
        assertTrue(shows(v(R.id.auraHeadlamp5), R.drawable.bg_side_color_80999999));
        assertTrue(shows(v(R.id.auraHeadlamp1), R.color.transparent));
        // The latest dialog is the popup raised by register 27, and its tv_brake view carries the
        // fault text.
        Dialog fault = ShadowDialog.getLatestDialog();
        assertTrue(fault.isShowing());
        assertEquals(screen.getString(R.string.throttle_hall_exception), text(fault.findViewById(R.id.tv_brake)));
    }

    @Test
    public void controlsWriteTheirFrames() {
        open("ES14", MAC, "1");
        // light[14] becomes the starting value of the lamp-effect dialog's speed bar, and is later
        // written unchanged to register 14.
        es14.light[14] = 30;                                      // speed of aura mode 1
        es14.run(2000);                                           // identified, brake setting opened
        // After the two-second run, register 193 must already hold this value, before any control
        // is touched.
        assertEquals(25196, es14.dk[193]);
        // the four tabs: each shows its own panel
        int[] tabs = {R.id.ll_headlamp, R.id.ll_gear, R.id.ll_eabs, R.id.ll_aura};
        int[] panels = {R.id.ll_bg_headlamp, R.id.ll_bg_gear, R.id.ll_bg_eabs, R.id.ll_bg_aura};
        // For tabs in the order headlamp, gear, EABS, aura: clicking tab i shows panel i alone and
        // gives that tab the black side background. The LED strip shows only for the aura tab (i
        // == 3).
        for (int i = 0; i < 4; i++) {
            click(v(tabs[i]));
            for (int j = 0; j < 4; j++) assertEquals(i == j, shown(v(panels[j])));
            assertTrue(shows(v(tabs[i]), R.drawable.bg_side_color_000000));
            assertEquals(i == 3, shown(v(R.id.ll_led)));
        }
        // The on button writes 1 to register 242, the register the dashboard test reads for the
        // headlamp state.
        click(v(R.id.bt_open_headlamp));
        assertEquals(frame(0x20, 242, 1), last());
        // The lock click writes 1 to register 127, but the overlay appears only after polling
        // reads the lock back, hence the run before the checks.
        click(v(R.id.bt_lock));
        assertEquals(frame(0x20, 127, 1), last());
        es14.run(2000);
        assertTrue(shown(v(R.id.ll_lock)));
        assertFalse(shown(v(R.id.bt_lock)));
        View lockPanel = v(R.id.rl_lockset);
        // The drag runs from y 180 to y 40, 140 pixels upward; it counts as the unlock swipe and
        // writes 0 to register 127.
        touch(lockPanel, MotionEvent.ACTION_DOWN, 100, 180);
        touch(lockPanel, MotionEvent.ACTION_UP, 100, 40);         // swipe up
        es14.answer();
        assertEquals(frame(0x20, 127, 0), last());
        es14.run(2000);
        assertTrue(shown(v(R.id.bt_lock)));
        // The S, D, ECO and WALK buttons write their index, 0 to 3, to register 126. The loop
        // leaves the scooter in walk gear (3), so the next poll shows the walk icon.
        int[] gears = {R.id.bt_gear_s, R.id.bt_gear_d, R.id.bt_gear_eco, R.id.bt_gear_walk};
        for (int i = 0; i < 4; i++) {
            click(v(gears[i]));
            assertEquals(frame(0x20, 126, i), last());
        }
        es14.run(2000);
        assertTrue(shows(v(R.id.iv_gear), R.drawable.icon_walk));
        SeekBar eabs = (SeekBar) v(R.id.sb_normal);
        // Pressing and releasing at the bar's right end selects its top step, which is written as
        // -30000 (-0x7530) to register 209.
        touch(eabs, MotionEvent.ACTION_DOWN, eabs.getWidth() - 1, 5);
        touch(eabs, MotionEvent.ACTION_UP, eabs.getWidth() - 1, 5);
        es14.answer();
        assertEquals(frame(0x20, 209, -0x7530), last());
        // aura: the first four open the lamp-effect dialog, which writes the colour, then the speed
        click(v(R.id.auraHeadlamp1));
        assertEquals(frame(0x80, 3, 1), last());
        Dialog lamp = ShadowDialog.getLatestDialog();
        ColorPickerView picker = lamp.findViewById(R.id.colorPickerView);
        // The speed bar starts at light[14], which was set to 30 above.
        assertEquals(30, ((SeekBar) lamp.findViewById(R.id.sb)).getProgress());
        pick(picker);
        es14.answer();
        // The colour is read from the picker after the pick, so the expected frame follows
        // whatever point the wheel resolves to.
        int color = picker.getColor();
        assertEquals(colour(12, color), last());
        // The speed write comes after the colour write: 600 ms later the last frame is register 14
        // set to 30, the bar's unchanged value.
        es14.run(600);
        assertEquals(frame(0x80, 14, 30), last());
        int[] auras = {R.id.auraHeadlamp2, R.id.auraHeadlamp3, R.id.auraHeadlamp4, R.id.auraHeadlamp5,
                R.id.auraHeadlamp6, R.id.auraHeadlamp7, R.id.auraHeadlamp8, R.id.auraHeadlamp10};
        // The button-to-mode map: auraHeadlamp2 to 8 give 4, 3, 9, 5, 6, 8, 7, and auraHeadlamp10
        // gives 0. Only the first three of these (i < 3) leave a dialog showing.
        int[] modes = {4, 3, 9, 5, 6, 8, 7, 0};
        for (int i = 0; i < auras.length; i++) {
            click(v(auras[i]));
            assertEquals(frame(0x80, 3, modes[i]), last());
            assertEquals(i < 3, ShadowDialog.getLatestDialog().isShowing());
            // Dismissing here means that when a later button opens no dialog, getLatestDialog
            // returns this one already closed, so the isShowing check reads false.
            ShadowDialog.getLatestDialog().dismiss();
        }
        es14.run(2000);
        // Mode 0 was written last, so after polling auraHeadlamp10 is the highlighted button.
        assertTrue(shows(v(R.id.auraHeadlamp10), R.drawable.bg_side_color_80999999));
    }

    @Test
    public void bleIconReconnects() {
        open("ES14", MAC, "1");
        // The link is dropped only after some polling, so the screen loses a connection it has
        // already established.
        es14.run(400);
        es14.device.disconnect();
        es14.answer();
        assertTrue(shown(v(R.id.tv_hint)));
        assertTrue(shows(v(R.id.iv_ble_icon), R.drawable.icon_ble_not_connect));
        // While disconnected, the icon starts a reconnect; reads is zeroed after the click so that
        // the count below covers only polls on the new link.
        click(v(R.id.iv_ble_icon));
        es14.reads = 0;
        es14.run(1000);
        assertTrue(shows(v(R.id.iv_ble_icon), R.drawable.icon_ble_connect));
        assertFalse(shown(v(R.id.tv_hint)));
        assertTrue(es14.reads > 0);
        click(v(R.id.iv_ble_icon));                               // connected: only says so
        assertEquals(screen.getString(R.string.connect), TestSupport.latestToast());
    }

    @Test
    public void leavingTheScreenEndsItsPolling() {
        // This first screen is built through its controller so it can be paused, stopped and
        // destroyed later; screen is not set to it.
        es14 = new ApiBleScooter("ES14", MAC);
        Intent intent = new Intent().putExtra("deviceMac", MAC).putExtra("deviceName", "My ES14").putExtra("data", "1");
        ActivityController<ES14OperationActivity> first = Robolectric.buildActivity(ES14OperationActivity.class, intent).setup();
        es14.run(1000);
        // The destroyed screen must stop polling before open starts a second screen on the same
        // MAC.
        first.pause().stop().destroy();
        open("ES14", MAC, "1");                                   // back to the screen
        es14.reads = 0;
        es14.run(2000);
        // One poll every 200 ms gives 10 reads in 2000 ms; the bound of 11 allows one read at the
        // edge. A poller left running by the first screen would roughly double the count.
        assertTrue(es14.reads + " reads", es14.reads <= 11);      // one poll per 200 ms
    }

    /** Runs what the main looper has due, at most 100 tasks; true when it is then idle. */
    static boolean settles() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 100-task cap turns a write that keeps posting itself again into a false result,
        // instead of a test that never ends.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
        return looper.isIdle();
    }

    @Test
    public void writesWhileDisconnectedAreNotResentForever() {
        // After the link drops, each control is clicked without es14.answer, and the looper must
        // settle after each one; a write retried while disconnected would keep posting tasks.
        open("ES14", MAC, "1");
        es14.run(2000);
        es14.device.disconnect();
        es14.answer();
        v(R.id.bt_open_headlamp).performClick();
        assertTrue(settles());
        // Opening the EABS tab and tapping the bar's left end sends one more write while the link
        // is down.
        v(R.id.ll_eabs).performClick();
        assertTrue(settles());
        SeekBar eabs = (SeekBar) v(R.id.sb_normal);
        touch(eabs, MotionEvent.ACTION_DOWN, 1, 5);
        touch(eabs, MotionEvent.ACTION_UP, 1, 5);
        assertTrue(settles());
    }

    @Test
    public void menuWriteToALostScooterIsNotResentForever() {
        open("ES14", MAC, "1");
        es14.run(400);
        es14.device.disconnect();
        es14.answer();
        // This time the write to the lost link comes from the menu fragment's km/mph row rather
        // than from the screen.
        m(R.id.rl_mph).performClick();
        assertTrue(settles());
    }

    @Test
    public void colourWriteToALostScooterIsNotResentForever() {
        open("ES14", MAC, "1");
        es14.run(400);
        m(R.id.ll_MoodlightSettings).performClick();
        // Robolectric only records the start request, so the ambient-lighting activity is built
        // here from the recorded intent.
        Intent next = shadowOf(screen).getNextStartedActivity();
        ES14SetAmbientLightingActivity light = Robolectric.buildActivity(ES14SetAmbientLightingActivity.class, next).setup().get();
        // The link drops after that screen is up, so its colour write meets a lost link.
        es14.device.disconnect();
        es14.answer();
        ColorPickerView picker = light.findViewById(R.id.colorPickerView);
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.8f, picker.getHeight() * 0.4f);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() * 0.8f, picker.getHeight() * 0.4f);
        assertTrue(settles());
    }

    @Test
    public void controlsThatChooseNoCommandSendNone() {
        open("ES14", MAC, "1");
        es14.run(2000);
        // The write count is taken after the lock write; the gear tab, auraHeadlamp9 and the menu
        // button must then add nothing.
        click(v(R.id.bt_lock));
        assertEquals(frame(0x20, 127, 1), last());
        int writes = es14.writes.size();
        click(v(R.id.ll_gear));
        click(v(R.id.auraHeadlamp9));
        click(v(R.id.iv_menu));
        assertEquals(writes, es14.writes.size());
    }

    @Test
    public void walkGearBeforeTheScooterConnects() {
        Intent intent = new Intent().putExtra("deviceMac", MAC).putExtra("deviceName", "My ES14").putExtra("data", "1");
        screen = Robolectric.buildActivity(ES14OperationActivity.class, intent).setup().get(); // no scooter in reach
        // es14 stays null in this test, so click, which calls es14.answer, cannot be used;
        // performClick is called directly.
        v(R.id.ll_gear).performClick();
        v(R.id.bt_gear_walk).performClick();
        // Picking walk gear without a link must not throw, and the not-connected hint stays
        // showing.
        assertTrue(shown(v(R.id.tv_hint)));
    }

    @Test
    public void menuRows() throws Exception {
        // Rename and unlink need the server, so the bike is added there with model code S3 and its
        // id is passed as the data extra.
        StubServer server = TestSupport.startServer();
        try {
            String user = TestSupport.signIn(server, "rider@example.com", "secret1");
            String bike = server.addBike(user, "My ES14", "S3", MAC).getString("id");
            open("ES14", MAC, bike);
            // dk[26] and dk[29] feed tv_version, and ble[20] and ble[21] feed tv_versions, each
            // shown in hex. 0x0106 shows as 106, 0x0203 padded to four digits as 0203, and 0x1234
            // padded to eight digits as 00001234.
            es14.dk[26] = 0x0105;
            es14.dk[29] = 0x1234;
            es14.ble[20] = 0x0106;
            es14.ble[21] = 0x0203;
            es14.run(2000);
            DrawerLayout drawer = (DrawerLayout) v(R.id.layout_drawer);
            click(v(R.id.iv_menu));
            // Sixty steps of 16 ms, about 960 ms, calling computeScroll at each step so the drawer
            // moves.
            for (int i = 0; i < 60; i++) {                        // Robolectric draws no frames: slide as drawing would
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                drawer.computeScroll();
            }
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            // km/mph
            click(m(R.id.rl_mph));
            assertEquals(frame(0x21, 27, 1), last());
            // The menu's mph tick and the dashboard's unit label change only after polling reads
            // the unit back.
            es14.run(2000);
            assertTrue(shown(m(R.id.iv_mph)));
            assertFalse(shown(m(R.id.iv_km)));
            assertEquals("mph", text(v(R.id.tv_speed_unit)));
            click(m(R.id.rl_km));
            assertEquals(frame(0x21, 27, 0), last());
            // zero start: switching on asks first
            int writes = es14.writes.size();
            click(m(R.id.rl));
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.zero_start_hint2), text(ask.findViewById(R.id.tv_content)));
            // tv_left cancels; on the next attempt tv_right confirms, and 1 is written to register
            // 125.
            click(ask.findViewById(R.id.tv_left));
            assertEquals(writes, es14.writes.size());
            click(m(R.id.rl));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
            assertEquals(frame(0x20, 125, 1), last());
            es14.run(2000);
            assertTrue(shows(m(R.id.iv_start), R.drawable.icon_open_));
            click(m(R.id.rl));                                    // on: switched off at once
            assertEquals(frame(0x20, 125, 0), last());
            // cruise
            click(m(R.id.rl_cruiseControlState));
            assertEquals(frame(0x20, 124, 1), last());
            es14.run(2000);
            assertTrue(shows(m(R.id.iv_startState), R.drawable.icon_open_));
            // versions
            click(m(R.id.rl_versions));
            Intent next = shadowOf(screen).getNextStartedActivity();
            ES14OtaActivity ota = Robolectric.buildActivity(ES14OtaActivity.class, next).setup().get();
            assertEquals("106(0203)", text(ota.findViewById(R.id.tv_versions)));
            assertEquals("105(00001234)", text(ota.findViewById(R.id.tv_version)));
            // rename
            click(m(R.id.rl_modification_name));
            // Waits until the menu shows the new name, then checks that the dialog has closed and
            // the server has stored the name.
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.et_name)).setText("Blue Bolt");
            rename.findViewById(R.id.tv_right).performClick();
            TestSupport.idleUntil(() -> text(m(R.id.tv_car_name)).equals("Blue Bolt"));
            assertFalse(rename.isShowing());
            assertEquals("Blue Bolt", server.bikes().get(0).getString("carName"));
            // unlink
            click(m(R.id.Unlink));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
            TestSupport.idleUntil(screen::isFinishing);
            assertTrue(server.bikes().isEmpty());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }

    @Test
    public void ambientLightingWritesTheColour() {
        open("ES14", MAC, "1");
        es14.run(400);
        m(R.id.ll_MoodlightSettings).performClick();              // the hidden row
        Intent next = shadowOf(screen).getNextStartedActivity();
        ES14SetAmbientLightingActivity light = Robolectric.buildActivity(ES14SetAmbientLightingActivity.class, next).setup().get();
        ColorPickerView picker = light.findViewById(R.id.colorPickerView);
        // ll_on pairs with register 6 and ll_off with register 9; each choice ticks its own box,
        // and the next pick writes the colour to that register.
        int[] choices = {R.id.ll_on, R.id.ll_off}, types = {6, 9};
        for (int i = 0; i < 2; i++) {
            click(light.findViewById(choices[i]));
            assertTrue(shows(light.findViewById(i == 0 ? R.id.iv_on : R.id.iv_off), R.drawable.selected_check_box));
            pick(picker);
            es14.answer();
            int color = picker.getColor();
            assertEquals(colour(types[i], color), last());
        }
    }

    @Test
    public void faultCodeTable() {
        // The two arrays are matched by index; the last code, 0x20, has no message (0) and must
        // show no dialog.
        int[] codes = {0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x12, 0x15, 0x16, 0x17, 0x21, 0x1C, 0x1D, 0x32, 0x35, 0x36, 0x37, 0x04, 0x20};
        int[] texts = {R.string.instrument_panel_communication_failed, R.string.motor_a_current_sensor_is_abnormal,
                R.string.motor_b_current_sensor_is_abnormal, R.string.motor_c_current_sensor_is_abnormal,
                R.string.throttle_hall_exception, R.string.brake_all_anomaly, R.string.motor_hall_anomaly_1,
                R.string.motor_hall_anomaly_2, R.string.motor_hall_anomaly_3, R.string.bms_communication_anomaly,
                R.string.bms_password_error, R.string.bms_number_exception, R.string.battery_temperature_anomaly,
                R.string.upper_bridge_mos_tube_fault, R.string.lower_bridge_mos_pipe_failure, R.string.bus_high_voltage,
                R.string.system_overload, R.string.mos_phase_line_short_circuit,
                R.string.controller_high_temperature_alarm, R.string.short_trouble, 0};
        for (int i = 0; i < codes.length; i++) {
            // Each iteration starts clean: links are dropped, and the dialog record is reset so
            // getLatestDialog returns null unless this iteration shows one. The library state is
            // cleared as well.
            BleManager.getInstance().disconnectAllDevice();
            ShadowDialog.reset();
            API_BLE.getInstance().ResetData();
            // Writing i as two hex digits gives each code its own MAC, from C4:5A:10:00:15:00 to
            // C4:5A:10:00:15:14.
            open("ES14", String.format("C4:5A:10:00:15:%02X", i), "1"); // a scooter each: a screen shows one fault only
            es14.dk[27] = (short) codes[i];
            es14.run(300);

            Dialog fault = ShadowDialog.getLatestDialog();
            if (texts[i] == 0) {
                assertEquals(null, fault);                       // not in the table: no dialog
            } else {
                assertEquals(screen.getString(texts[i]), text(fault.findViewById(R.id.tv_brake)));
            }
        }
    }

    @Test
    public void es14dBranch() {
        // The ES14d name takes another branch of the same screen: no aura tab, no walk gear, no
        // moderate EABS step and no cruise row.
        open("ES14d", MAC, "1");
        es14.dk[209] = (short) -0x2710;
        es14.dk[126] = 2;                                         // ECO
        es14.run(2000);
        assertFalse(shown(v(R.id.ll_aura)));
        assertFalse(shown(v(R.id.bt_gear_walk)));
        assertFalse(shown(v(R.id.ebas_moderate)));
        assertFalse(shown(m(R.id.rl_cruiseControlState)));
        SeekBar eabs = (SeekBar) v(R.id.sb_normal);
        // The EABS bar has two steps (max 1), and -10000 in register 209 reads as step 1.
        assertEquals(1, eabs.getMax());
        assertEquals(1, eabs.getProgress());
        assertTrue(shows(v(R.id.ll_bg_gear), R.drawable.es14_eco));
        // Tapping the left end selects step 0, written as -6600 (-0x19c8); after polling the bar
        // shows 0.
        touch(eabs, MotionEvent.ACTION_DOWN, 1, 5);
        touch(eabs, MotionEvent.ACTION_UP, 1, 5);
        es14.answer();
        assertEquals(frame(0x20, 209, -0x19c8), last());
        es14.run(2000);
        assertEquals(0, eabs.getProgress());
        // The hidden walk button is clicked anyway. Walk is gear index 3 on register 126, so no
        // recorded frame may write 3 there, with or without values after it.
        click(v(R.id.bt_gear_walk));
        for (String w : es14.writes) assertFalse(w.matches("\\w+ 126=3(,.*)?"));
    }

    /** A user's pick on a colour wheel: press and release at a point off its centre. */
    static void pick(ColorPickerView picker) {
        // One fixed point keeps picks repeatable, and both events use it, so the touch is a tap
        // rather than a drag.
        float x = picker.getWidth() * 0.8f, y = picker.getHeight() * 0.4f;
        touch(picker, MotionEvent.ACTION_DOWN, x, y);
        touch(picker, MotionEvent.ACTION_UP, x, y);
        // Idling runs whatever the touch posted to the main looper before the caller reads the
        // colour or the last write.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
