package com.calbenor.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.app.mylibrary.API_BLE;
import com.app.mylibrary.BluetoothLeService;
import com.app.scootersdk.BluetoothService;
import com.calbenor.device.ApiBleScooter;
import com.calbenor.device.ScooterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The BLE library as a caller uses it: Init, the service's broadcasts, the getters, DestroyBLE. */
@RunWith(RobolectricTestRunner.class)
public class BleLibraryTest {
    private static final String UART = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String MAC = "AA:BB:CC:00:00:09";

    @Test
    public void theServiceBroadcastsReachTheParserAndTheConnectionIsFollowed() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        ScooterStandIn scooter = new ScooterStandIn("ES09", MAC, UART,
                "6e400003-b5a3-f393-e0a9-e50e24dcca9e", UART, "6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        API_BLE ble = API_BLE.getInstance();
        ble.Init(Robolectric.buildActivity(Activity.class).setup().get());
        idle();
        assertFalse(ble.IsConnected());

        service.connect(MAC);  // the link the SDK's service opens
        idle();
        assertTrue(ble.IsConnected());
        // discovered → API_BLE turned the TX notifications on, so the scooter's frames arrive
        short[] registers = new short[256];
        registers[34] = 87;
        assertTrue(scooter.send(ApiBleScooter.frame(0x23, registers, 34, 1)));  // a controller's read reply
        idle();
        assertEquals(87, ble.GetBatteryPercent());

        ble.SendMessage(new byte[]{1, 2, 3, 4}, 3);
        idle();
        assertArrayEquals(new byte[]{1, 2, 3}, scooter.written().get(scooter.written().size() - 1));

        ble.DestroyBLE();
        idle();
        assertFalse(ble.IsConnected());
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
    }

    @Test
    public void scanningAsksForLocationThenShowsTheGpsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        API_BLE ble = API_BLE.getInstance();
        ble.Init(activity);
        ble.BeginScanBLE();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ble.BeginScanBLE();
        idle();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gps != null && gps.isShowing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
