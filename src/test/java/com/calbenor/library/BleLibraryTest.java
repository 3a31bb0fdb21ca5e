/*
 * Exercises the BLE library singleton under Robolectric. Each test binds a real
 * BluetoothLeService, initializes the library on a fresh activity and destroys it afterwards.
 * Simulated devices come from ApiBleScooter. Other replies are built by hand with reply and v5 and
 * fed straight into ReadDataParse through parse. Main-looper tasks run only when idle is called,
 * so each step that posts work is followed by idle before its result is checked.
 */
package com.calbenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.app.mylibrary.API_BLE;
import com.app.mylibrary.BluetoothLeService;
import com.calbenor.device.ApiBleScooter;
import com.calbenor.utils.ByteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

/** The BLE library as the README's caller uses it: Init, scan, connect, the read request, the getters, DestroyBLE. */
@RunWith(RobolectricTestRunner.class)
public class BleLibraryTest {
    private static final String NAME = "5TH WHEEL M1-7A";
    private static final String MAC = "AA:BB:CC:00:00:09";

    private Activity activity;
    private API_BLE ble;

    @Before
    public void init() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes bindService answer a binding to BluetoothLeService with the binder of a service
        // Robolectric has created, so Init can bind to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ble = API_BLE.getInstance();
        ble.Init(activity);
        // Runs what Init posted to the main looper before any test uses the library.
        idle();
    }

    @After
    public void destroy() {
        // Without this, state from one test would carry into the next.
        ble.DestroyBLE(); // the library and its holder are singletons
    }

    @Test
    public void aScannedDeviceIsListedConnectedReadAndDisconnected() {
        // Granted up front so BeginScanBLE scans instead of asking for location, which the second
        // test shows it does otherwise.
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ble.BeginScanBLE();
        idle();
        // This device is created too, but the list below must leave it out and hold only NAME.
        new ApiBleScooter("ES09", "AA:BB:CC:00:00:01"); // not an M0/5TH name
        ApiBleScooter scooter = new ApiBleScooter(NAME, MAC);
        scooter.dk[34] = 87;
        assertEquals(Collections.singletonList(NAME), API_BLE.GetScanBleNameList());
        assertFalse(ble.IsConnected());
        // Null while nothing is connected; the non-null check after the reply shows the reply
        // supplies it.
        assertNull(ble.SwichLightState());

        // Index 0 picks the first and only listed device.
        ble.ConnectBLE(0);
        idle();
        assertTrue(ble.IsConnected());
        // The read request comes back as a list of bytes. It is flattened and sent as the app
        // would send it, and answer() replies to it once.
        byte[] poll = ByteUtils.listToByte(ble.SendReadAllData());
        ble.SendMessage(poll, poll.length);
        scooter.answer();
        assertEquals(1, scooter.reads);
        // 87 is the value given to the simulated device before connecting, read back here through
        // its reply.
        assertEquals(87, ble.GetBatteryPercent());
        assertNotNull(ble.SwichLightState()); // the controller's app type came with the reply

        ble.DestroyBLE();
        idle();
        assertFalse(ble.IsConnected());
    }

    @Test
    public void scanningAsksForLocationThenGpsThenAutoConnectsTheLastDevice() {
        ble.BeginScanBLE();
        // Without the permission, the first call only requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With the permission granted but location off, the scan shows a dialog asking for GPS
        // instead.
        shadowOf(location).setLocationEnabled(false);
        ble.BeginScanBLE();
        idle();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gps != null && gps.isShowing());
        gps.dismiss();

        shadowOf(location).setLocationEnabled(true);
        // Called before any device with that name exists; the connection is made only after the
        // device below appears and the looper runs again.
        API_BLE.AutoConnectLastBLE(NAME);
        idle();
        new ApiBleScooter(NAME, MAC);
        idle();
        assertTrue(ble.IsConnected());
    }

    @Test
    public void v5RepliesFillTheV5Registers() {
        ble.SetIsV5(true);
        // The V5 flag lives on the singleton, so finally resets it even when an assertion fails.
        try {
            byte[] poll = ByteUtils.listToByte(ble.SendReadAllData()); // a read goes out before the controller is known
            // The first two bytes, read unsigned, must be 55 AF, the same header that v5 writes.
            assertEquals(0x55AF, (poll[0] & 0xFF) << 8 | poll[1] & 0xFF);
            // two replies back to back: the controller's battery (register 30 in V5), the light mode
            parse(ByteUtils.bytesAppend(v5(0x51, 30, 87, 0), v5(0x81, 3, 2, 0)));
            assertEquals(87, ble.GetBatteryPercent());
            assertEquals(2, ble.GetLightMode());
        } finally {
            ble.SetIsV5(false);
        }
    }

    @Test
    public void anUpgradeOfMoreThan256BlocksWaitsForEachBlocksAck() {
        short[] dk = new short[256];
        dk[46] = 1; // app type
        parse(ApiBleScooter.frame(0x23, dk, 46, 1));
        ArrayList<Byte> file = new ArrayList<>();
        // 4 + 258 * 128 = 33,028 bytes, each the low eight bits of its index, so neighbouring
        // blocks differ and a resent block can be told apart from the next one.
        for (int i = 0; i < 4 + 258 * 128; i++) file.add((byte) i);
        ble.SetUpgradeFile(file, 1);
        ble.UpgradeCMD();     // 7: the size
        parse(reply(7, 0));
        ArrayList<Byte> block = ble.UpgradeCMD(); // block 0
        // Acknowledges blocks 0 to 255, each reply carrying the block id in its single data byte;
        // after the last acknowledgement, block holds block 256.
        for (int id = 0; id < 256; id++) {
            parse(reply(8, 0, id));
            block = ble.UpgradeCMD();
        }
        assertEquals("block 256, unacknowledged, is sent again", block, ble.UpgradeCMD());
    }

    private void parse(byte[] received) {
        // Wraps the bytes as a list, the type ReadDataParse takes.
        ble.ReadDataParse(new ArrayList<>(ByteUtils.bytesToList(received)));
    }

    /** A 55 AA reply of the controller (0x23): com, reg, data, its checksum, XORed with 0x34 as sent. */
    private static byte[] reply(int com, int reg, int... data) {
        // Eight framing bytes surround the data. For reply(7, 0): the length byte is 2, the sum is
        // 2 + 0x23 + 7 + 0 = 44, and ~44 is stored as D3 then FF, low byte first, before every
        // byte is XORed.
        byte[] f = new byte[data.length + 8];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) (data.length + 2);
        f[3] = 0x23;
        f[4] = (byte) com;
        f[5] = (byte) reg;
        for (int i = 0; i < data.length; i++) f[6 + i] = (byte) data[i];
        int sum = 0;
        // The sum runs from the length byte to the last data byte, with each byte taken unsigned.
        for (int i = 2; i < f.length - 2; i++) sum += f[i] & 0xFF;
        f[f.length - 2] = (byte) ~sum;
        f[f.length - 1] = (byte) (~sum >> 8);
        for (int i = 0; i < f.length; i++) f[i] ^= 0x34;
        return f;
    }

    /** A V5 reply laid out as SendFramePack's V5 frames: 55 AF key len dev com reg data checksum (crypt table of zeros). */
    private static byte[] v5(int dev, int reg, int... data) {
        // Nine framing bytes surround the data. For v5(0x51, 30, 87, 0), bytes 2 to 8 are 0, 2,
        // 0x51, 1, 30, 87, 0, which sum to 201, giving a checksum of 36 then FF.
        byte[] f = new byte[data.length + 9];
        f[0] = 0x55;
        f[1] = (byte) 0xAF;
        f[3] = (byte) data.length;
        f[4] = (byte) dev;
        f[5] = 0x01;
        f[6] = (byte) reg;
        for (int i = 0; i < data.length; i++) f[7 + i] = (byte) data[i];
        int sum = 0;
        for (int i = 2; i < f.length - 2; i++) sum += f[i];
        f[f.length - 2] = (byte) ~sum;
        f[f.length - 1] = (byte) (~sum >> 8);
        for (int i = 0; i < f.length; i++) f[i] ^= 0x34;
        return f;
    }

    private static void idle() {
        // Runs every main-looper task that is due now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
