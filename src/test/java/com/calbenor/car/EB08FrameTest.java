/*
 * Checks how D1PlusBleAnalyseBean parses the 0x55 frames that EB08Test.frame builds. A frame whose
 * check byte is off by one is refused, and a 0x35 sub 1 reply fills bean.ble31 from fixed byte
 * offsets.
 */
package com.calbenor.car;

import static com.calbenor.car.EB08Test.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbenor.ble.eb08_dt.D1PlusBleAnalyseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 55-frame's check byte and the 0x35 sub-1 layout. */
@RunWith(RobolectricTestRunner.class)
public class EB08FrameTest {

    @Test
    public void badCheckByteIsRefused() {
        byte[] bad = frame(0x30, 0x0B, 0x01, 0x05);
        // Index 6 is the check byte of this seven-byte frame: 0x30 + 3 + 0x0B + 0x01 + 0x05 =
        // 0x44, so the increment makes it 0x45.
        bad[6]++;
        assertFalse(new D1PlusBleAnalyseBean().resolvingBleData(bad, new D1PlusBleAnalyseBean()));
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
        // 0x80000001 is negative as a Java int, so 2147483649 only matches when the four bytes are
        // read without sign extension. In the same way, 0xC8 is -56 as a byte.
        assertEquals(0x80000001L, ride.mileage);       // 17..20, unsigned 32-bit
    }
}
