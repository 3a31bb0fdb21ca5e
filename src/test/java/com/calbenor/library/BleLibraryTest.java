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
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ble = API_BLE.getInstance();
        ble.Init(activity);
        idle();
    }

    @After
    public void destroy() {
        ble.DestroyBLE(); // the library and its holder are singletons
    }

    @Test
    public void aScannedDeviceIsListedConnectedReadAndDisconnected() {
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ble.BeginScanBLE();
        idle();
        new ApiBleScooter("ES09", "AA:BB:CC:00:00:01"); // not an M0/5TH name
        ApiBleScooter scooter = new ApiBleScooter(NAME, MAC);
        scooter.dk[34] = 87;
        assertEquals(Collections.singletonList(NAME), API_BLE.GetScanBleNameList());
        assertFalse(ble.IsConnected());
        assertNull(ble.SwichLightState());

        ble.ConnectBLE(0);
        idle();
        assertTrue(ble.IsConnected());
        byte[] poll = ByteUtils.listToByte(ble.SendReadAllData());
        ble.SendMessage(poll, poll.length);
        scooter.answer();
        assertEquals(1, scooter.reads);
        assertEquals(87, ble.GetBatteryPercent());
        assertNotNull(ble.SwichLightState()); // the controller's app type came with the reply

        ble.DestroyBLE();
        idle();
        assertFalse(ble.IsConnected());
    }

    @Test
    public void scanningAsksForLocationThenGpsThenAutoConnectsTheLastDevice() {
        ble.BeginScanBLE();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        ble.BeginScanBLE();
        idle();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gps != null && gps.isShowing());
        gps.dismiss();

        shadowOf(location).setLocationEnabled(true);
        API_BLE.AutoConnectLastBLE(NAME);
        idle();
        new ApiBleScooter(NAME, MAC);
        idle();
        assertTrue(ble.IsConnected());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
