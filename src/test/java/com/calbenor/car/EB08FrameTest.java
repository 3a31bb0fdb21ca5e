package com.calbenor.car;

import static com.calbenor.car.EB08Test.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbenor.ble.eb08_dt.D1PlusBleAnalyseBean;
import com.calbenor.ble.eb08_dt.SendDataUtils;
import com.calbenor.utils.CmdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 55-frame's check byte and the 0x35 sub-1 layout. */
@RunWith(RobolectricTestRunner.class)
public class EB08FrameTest {

    @Test
    public void senderAndCheckerAgreeAndBadCheckByteIsRefused() {
        assertArrayEquals(new byte[]{0x55, 0x32, 0x00, 0x32}, CmdUtils.cmdSum((byte) 0x32, null));
        byte[] brake = CmdUtils.cmdSum((byte) 0x30, SendDataUtils.CMD_BLE_30(0x0B, 0x0105));
        assertArrayEquals(new byte[]{0x55, 0x30, 0x03, 0x0B, 0x01, 0x05, 0x44}, brake);
        assertTrue(CmdUtils.checkData(brake));

        byte[] bad = brake.clone();
        bad[6]++;
        assertFalse(CmdUtils.checkData(bad));
        assertFalse(new D1PlusBleAnalyseBean().resolvingBleData(bad, new D1PlusBleAnalyseBean()));
        assertFalse(CmdUtils.checkData(new byte[]{0x55, 0x30, 0x03, 0x0B, 0x01, 0x44})); // short of its length
    }

    @Test
    public void rideReplyFieldOffsets() {
        D1PlusBleAnalyseBean bean = new D1PlusBleAnalyseBean();
        assertTrue(bean.resolvingBleData(frame(0x35, 1, 0x01, 0x02, 0x03, 0x04, 0x55, 0xC8, 0x01, 0x2C, 0xFA,
                0x00, 0x01, 0x86, 0xA0, 0x80, 0x00, 0x00, 0x01), bean));
        D1PlusBleAnalyseBean.Ble31 ride = bean.ble31;
        assertEquals(0x01020304L, ride.bikeTime);      // 4..7, high byte first
        assertEquals(85, ride.battery);                // 8
        assertEquals(200, ride.frequency);             // 9, unsigned
        assertEquals(300, ride.currentSpeed);          // 10..11
        assertEquals(250, ride.calorie);               // 12, unsigned
        assertEquals(100000L, ride.onceMileage);       // 13..16
        assertEquals(0x80000001L, ride.mileage);       // 17..20, unsigned 32-bit
    }
}
