/*
 * Drives ES09OperationActivity against an ApiBleScooter, whose reads count the polls and whose
 * writes list each command as text. It also tests the API_BLE singleton that builds and parses the
 * frames. open() mirrors the two ways into the screen: model 9 from the scan screen with no bike
 * id, and model 2 from Home with one. Tests call es09.run and es09.answer between actions, and the
 * binding tests also start a StubServer and sign in. close() disconnects every device from the
 * BleManager singleton so no link outlives a test.
 */
package com.calbenor.es09;

import static com.calbenor.device.ApiBleScooter.decode;
import static com.calbenor.device.ApiBleScooter.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.mylibrary.API_BLE;
import com.calbenor.R;
import com.calbenor.TestSupport;
import com.calbenor.activity.BindDeviceActivity;
import com.calbenor.activity.car.ES09OperationActivity;
import com.calbenor.device.ApiBleScooter;
import com.calbenor.server.StubServer;
import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ES09Test {

    /**
     * The binding test expects a new scooter's ID to be this MAC's twelve hex digits without
     * colons.
     */
    static final String MAC = "C4:5A:10:00:09:01";

    ActivityController<ES09OperationActivity> controller;
    ES09OperationActivity screen;

    @After
    public void close() {
        BleManager.getInstance().disconnectAllDevice();
    }

    /** Opens the screen with the extras of the scan screen (model 9) or of Home's list (model 2). */
    ES09OperationActivity open(ApiBleScooter es09, int model, String name, String bikeId) {
        Intent intent = new Intent().putExtra("model", model).putExtra("deviceMac", MAC).putExtra("deviceName", name);
        // The data extra is set only when a bike id is given, as for a screen opened from Home.
        controller = Robolectric.buildActivity(ES09OperationActivity.class, bikeId == null ? intent : intent.putExtra("data", bikeId));
        screen = controller.setup().get();
        es09.answer();
        return screen;
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    boolean on(int id) {
        // Compares ConstantState because drawables loaded from the same resource share one, while
        // the Drawable objects themselves differ.
        return screen.findViewById(id).getBackground().getConstantState()
                .equals(screen.getDrawable(R.drawable.bg_operating_es09_on).getConstantState());
    }

    void click(ApiBleScooter es09, int id) {
        screen.findViewById(id).performClick();
        es09.answer();
    }

    @Test
    public void connectPollsAndShowsLiveState() {
        ApiBleScooter es09 = new ApiBleScooter("ES09c", MAC);
        short[] dk = es09.dk;
        dk[39] = 1234;            // 12.34 km/h
        dk[34] = 15;              // battery %
        dk[41] = (short) 45678;   // total 45.678 km
        dk[47] = 1234;            // trip 12.34 km
        dk[50] = 7384;            // 2 h 3 min
        dk[130] = 1;              // three gears, mode 1: normal
        dk[126] = 1;
        dk[242] = 1;              // headlamp, zero start, cruise on; lock off
        dk[125] = 1;
        dk[124] = 1;
        dk[27] = 0x0B;            // error code
        open(es09, 2, "My ES09", "1");
        es09.run(2000);

        // Over 2000 ms a 200 ms poll gives about 10 reads; the range allows one either way at the
        // timer edges.
        assertTrue("polls every 200 ms: " + es09.reads, es09.reads >= 9 && es09.reads <= 11);
        assertEquals("My ES09", text(R.id.tv_device_name));
        assertTrue(shown(R.id.connect) && !shown(R.id.not_connect) && !shown(R.id.rl));
        assertTrue(!shown(R.id.ll_cruise_control) && !shown(R.id.item3) && shown(R.id.ll_non_zero_start)
                && shown(R.id.ll_rl_eabs) && shown(R.id.iv_car_image) && !shown(R.id.iv_car_image_lite));
        // (short) 45678 is stored as -19858, so a total of 45 km shows the value is read unsigned.
        // Speed 1234 shows as 12.3 and 7384 s as 2h3m.
        assertEquals(Arrays.asList("12.3", "km/h", "12", "km", "45", "km", "15%", "2h3m", "Normal"),
                Arrays.asList(text(R.id.tv_speed), text(R.id.tv_speed_unit), text(R.id.tv_mileage),
                        text(R.id.tv_mileage_unit), text(R.id.tv_total_mileage), text(R.id.tv_total_mileage_unit),
                        text(R.id.tv_dumpEnergy), text(R.id.timeView), text(R.id.tv_mode_name)));
        assertTrue(on(R.id.rl_headlamp) && !on(R.id.rl_lock) && on(R.id.rl_zero) && on(R.id.rl_cruise));

        // Error code 0x0B, set before opening, brings up the fault dialog with the motor A current
        // sensor text.
        Dialog fault = ShadowDialog.getLatestDialog();
        assertTrue(fault.isShowing());
        assertEquals(screen.getString(R.string.motor_a_current_sensor_is_abnormal),
                ((TextView) fault.findViewById(R.id.tv_brake)).getText().toString());
    }

    @Test
    public void controlsWriteTheirFrames() {
        ApiBleScooter es09 = new ApiBleScooter("5TH WHEEL ES09", MAC);
        es09.dk[130] = 2; // four gears, sport
        es09.dk[39] = 1000; // 10 km/h
        open(es09, 2, "ES09", "1");
        es09.run(400);
        assertTrue(es09.writes.isEmpty()); // the brake request on connect went before recognition: refused

        // Each click adds its entry to writes in click order. The last two entries follow the
        // rl_eabs click and the item_two choice.
        for (int id : new int[]{R.id.rl_zero, R.id.rl_cruise, R.id.rl_cruise1, R.id.rl_headlamp, R.id.rl_lock,
                R.id.rl_unit, R.id.rl_gear, R.id.rl_eabs}) {
            click(es09, id);
        }
        Dialog eabs = ShadowDialog.getLatestDialog();
        eabs.findViewById(R.id.item_two).performClick();
        es09.answer();
        assertEquals(Arrays.asList("20 125=1", "20 124=1", "20 124=0", "20 242=1", "20 127=1", "21 27=1",
                "20 126=3", "20 193=1,261", "20 209=-3000"), es09.writes);
        // Choosing a level also closes the dialog.
        assertTrue(!eabs.isShowing());

        // After 1600 ms more the screen shows the new states, and 10 km/h reads as 6.2 mph. Cruise
        // is off because rl_cruise1 wrote 124=0 after rl_cruise wrote 1.
        es09.run(1600);
        assertTrue(on(R.id.rl_zero) && !on(R.id.rl_cruise) && on(R.id.rl_headlamp) && on(R.id.rl_lock));
        assertEquals(Arrays.asList("6.2", "mph", "mph", "Walk"), Arrays.asList(text(R.id.tv_speed),
                text(R.id.tv_unit), text(R.id.tv_speed_unit), text(R.id.tv_mode_name)));
        click(es09, R.id.rl_eabs); // the level read back is marked
        TextView two = ShadowDialog.getLatestDialog().findViewById(R.id.item_two);
        assertEquals(screen.getColor(R.color.color_FD5240), two.getCurrentTextColor());
    }

    @Test
    public void bindingFromTheScanScreen() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            String user = TestSupport.signIn(server, "rider@example.com", "secret1");
            ApiBleScooter es09 = new ApiBleScooter("ES09d", MAC);
            open(es09, 9, "ES09d", null);
            // Opened as model 9, the screen shows the rl view at once.
            assertTrue(shown(R.id.rl));
            // idleUntil keeps stepping es09 in 100 ms slices until the screen finishes, here by
            // starting BindDeviceActivity.
            TestSupport.idleUntil(() -> {
                es09.run(100);
                return screen.isFinishing();
            });
            // a new scooter gets the MAC (as text) for its ID, which is then checked: not bound
            byte[] id = new byte[14];
            // Indexes 0x10 to 0x16 give 14 bytes, low byte first from each short. The first 12
            // must be the MAC's hex digits as text; the last two are not compared.
            for (int i = 0; i < 7; i++) {
                id[2 * i] = (byte) es09.dk[0x10 + i];
                id[2 * i + 1] = (byte) (es09.dk[0x10 + i] >> 8);
            }
            assertEquals("C45A10000901", new String(id, 0, 12));
            // An unbound ID leads to BindDeviceActivity with the MAC, the scanned name and the sn
            // as extras.
            Intent bind = shadowOf(screen).getNextStartedActivity();
            assertEquals(BindDeviceActivity.class.getName(), bind.getComponent().getClassName());
            String sn = "43343541313030303039303100";
            assertEquals(Arrays.asList(MAC, "ES09d", sn), Arrays.asList(bind.getStringExtra("deviceMac"),
                    bind.getStringExtra("deviceName"), bind.getStringExtra("data")));
            controller.destroy();

            // bound meanwhile: scanned again, its set ID is found bound
            server.addBike(user, "Mine", "S9", MAC).put("sn", sn);
            // The same es09 is reused, so the ID set in the first pass is read again.
            open(es09, 9, "ES09d", null);
            TestSupport.idleUntil(() -> {
                es09.run(100);
                return screen.isFinishing();
            });
            // A bound ID finishes the screen with a toast that appends DeviceId and the sn, and
            // starts no binding screen.
            assertEquals(screen.getString(R.string.have_been_bound) + "DeviceId:" + sn, TestSupport.latestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unbindFromHomeEntry() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            String user = TestSupport.signIn(server, "rider@example.com", "secret1");
            // The bike is added first so its id can go in as the data extra and the unbind has
            // something to remove.
            String bikeId = server.addBike(user, "My ES09", "S9", MAC).getString("id");
            ApiBleScooter es09 = new ApiBleScooter("Shell ES09e", MAC);
            open(es09, 2, "My ES09", bikeId);
            es09.run(400);
            click(es09, R.id.iv_menu);
            Dialog unlink = ShadowDialog.getLatestDialog();
            assertTrue(unlink.isShowing());
            // Confirming unbinds on the server and closes the screen; idleUntil waits for the
            // finish.
            unlink.findViewById(R.id.tv_right).performClick();
            TestSupport.idleUntil(screen::isFinishing);
            assertTrue(server.bikes().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void reconnectsOnTapAfterADrop() {
        ApiBleScooter es09 = new ApiBleScooter("ES09Lc", MAC);
        es09.dk[34] = 80;
        open(es09, 2, "ES09Lc", "1");
        es09.run(400);
        // After the drop, not_connect replaces the connect view and the battery shows --%.
        es09.device.disconnect();
        es09.run(400);
        assertTrue(shown(R.id.not_connect) && !shown(R.id.connect));
        assertEquals(Arrays.asList(screen.getString(R.string.anew_connected), "--%"),
                Arrays.asList(text(R.id.not_connect), text(R.id.tv_dumpEnergy)));

        int reads = es09.reads;
        // Tapping not_connect reconnects; over the next 1000 ms polling resumes at 4 to 5 reads
        // and the battery shows 80% again.
        click(es09, R.id.not_connect);
        es09.run(1000);
        assertTrue(shown(R.id.connect) && !shown(R.id.not_connect));
        assertTrue("one poll each 200 ms: " + (es09.reads - reads), es09.reads - reads >= 4 && es09.reads - reads <= 5);
        assertEquals("80%", text(R.id.tv_dumpEnergy));
    }

    @Test
    public void aWriteThatFailsOnceIsSentAgainAsItWas() {
        ApiBleScooter es09 = new ApiBleScooter("5TH WHEEL ES09", MAC);
        es09.dk[130] = 2; // four gears, sport
        open(es09, 2, "ES09", "1");
        es09.run(400);
        click(es09, R.id.rl_headlamp);
        // the gatt reports the next write as failed, once
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(device).getBluetoothGatts().get(0));
        BluetoothGattCallback link = gatt.getGattCallback();
        // The swapped callback puts the original back before forwarding, so only the first write
        // after the headlamp click is reported as GATT_FAILURE.
        gatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                gatt.setGattCallback(link);
                link.onCharacteristicWrite(g, c, BluetoothGatt.GATT_FAILURE);
            }
        });
        click(es09, R.id.rl_gear);
        // The gear entry appears twice with the same value: the failed write is repeated
        // unchanged.
        assertEquals(Arrays.asList("20 242=1", "20 126=3", "20 126=3"), es09.writes);
    }

    @Test
    public void writesAfterADropAreNotResentForever() {
        ApiBleScooter es09 = new ApiBleScooter("ES09c", MAC);
        open(es09, 2, "ES09c", "1");
        es09.run(400);
        es09.device.disconnect();
        es09.run(400);
        // After the drop, two writes are requested: the headlamp toggle and the eabs level.
        screen.findViewById(R.id.rl_headlamp).performClick();
        screen.findViewById(R.id.rl_eabs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 100 tasks are run. A write that kept posting itself again would leave the looper
        // busy, and the assert below would fail.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue(looper.isIdle());
    }

    @Test
    public void apiBleRules() {
        API_BLE api = API_BLE.getInstance();
        // API_BLE is a singleton, so its state is reset before the checks.
        api.ResetData();
        assertNull(api.SwichLightState()); // no write before the controller is recognised
        assertEquals(Arrays.asList(0x55, 0xaa, 3, 0x20, 0x61, 0x1a, 0x2a), // but a read goes out
                Arrays.stream(decode(toBytes(api.SendReadAllData()))).limit(7).boxed().collect(java.util.stream.Collectors.toList()));

        short[] dk = new short[256];
        dk[46] = 1;
        dk[39] = 2550;
        dk[34] = 64;
        dk[41] = (short) 40000;
        dk[42] = 1;      // total (1 << 16) + 40000 m
        dk[47] = 520;
        byte[] bad = frame(0x23, dk, 26, 26);
        // Flipping the low bit of the last byte gives a frame the parser must reject, so battery
        // stays 0 and still no light command is built.
        bad[bad.length - 1] ^= 1;
        api.ReadDataParse(toList(bad));
        assertEquals(0, api.GetBatteryPercent());
        assertNull(api.SwichLightState());

        api.ReadDataParse(toList(frame(0x23, dk, 26, 26)));
        // The valid frame gives speed 2550 as 25.5, total 105536 m as 105.536 km and trip 520 as
        // 5.2.
        assertEquals(25.5f, api.GetSpeed(), 1e-4);
        assertEquals(64, api.GetBatteryPercent());
        assertEquals(105.536f, api.GetTotalRidingMileage(), 1e-3);
        assertEquals(5.2f, api.GetCurrentRidingMileage(), 1e-4);
        // Once a frame has been accepted, the light command is built; bytes 3 to 7 are compared
        // after decode.
        int[] light = decode(toBytes(api.SwichLightState()));
        assertEquals(Arrays.asList(0x20, 3, 242, 1, 0), Arrays.asList(light[3], light[4], light[5], light[6], light[7]));
    }

    static byte[] toBytes(List<Byte> list) {
        // A null frame from API_BLE fails here as an assertion rather than as a
        // NullPointerException.
        assertNotNull(list);
        byte[] b = new byte[list.size()];
        for (int i = 0; i < b.length; i++) b[i] = list.get(i);
        return b;
    }

    static ArrayList<Byte> toList(byte[] b) {
        ArrayList<Byte> list = new ArrayList<>();
        for (byte x : b) list.add(x);
        return list;
    }
}
