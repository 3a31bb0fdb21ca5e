// Test-scope stand-in for a scooter whose controller speaks API_BLE's 55 AA protocol (no real device,
// not part of the app), built on ScooterStandIn.
package com.calbenor.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers of the controller (unit 0x20), BLE module (0x21) and lights (0x80) in 55 AA frames: answers reads,
 * applies writes; app type 1, ID unset (0xFF) until written (0x80), brake setting open after the 193 handshake.
 */
public class ApiBleScooter {
    private static final String SVC = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";

    public final ScooterStandIn device;
    public final short[] dk = new short[256], ble = new short[256], light = new short[256];
    public final List<String> writes = new ArrayList<>(); // "unit register=value,..." as written
    public int reads;

    public ApiBleScooter(String name, String mac) {
        device = new ScooterStandIn(name, mac, SVC, "6E400003-B5A3-F393-E0A9-E50E24DCCA9E", SVC,
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        dk[46] = 1;       // app type
        dk[26] = 0x0105;  // software version
        Arrays.fill(dk, 0x10, 0x17, (short) -1);
    }

    private short[] map(int unit) {
        return unit == 0x20 ? dk : unit == 0x21 ? ble : light;
    }

    /** Runs the app for ms, answering what it writes. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            answer();
        }
    }

    public void answer() {
        shadowOf(Looper.getMainLooper()).idle();
        List<byte[]> in = new ArrayList<>(device.written());
        device.written().clear();
        for (byte[] f : in) {
            int[] decoded = decode(f);
            int unit = decoded[3], com = decoded[4], reg = com == 0x80 ? 0x10 : decoded[5];
            if (com == 0x61 || com == 0x01) {
                reads++;
                send(unit, reg, decoded[6] / 2);
                continue;
            }
            short[] v = new short[(f.length - 8) / 2];
            StringBuilder w = new StringBuilder(String.format("%x %d=", unit, reg));
            for (int i = 0; i < v.length; i++) {
                v[i] = (short) (decoded[6 + 2 * i] | decoded[7 + 2 * i] << 8);
                w.append(i > 0 ? "," : "").append(v[i]);
            }
            writes.add(w.toString());
            if (unit != 0x20 || reg != 193) {
                System.arraycopy(v, 0, map(unit), reg, v.length);
            } else if (v.length == 2) {
                dk[193] = 0x0321; // challenge
                send(0x20, 193, 1);
            } else if (v[0] == (short) (0x0321 * dk[26])) {
                dk[193] = 25196;  // brake setting open
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Notifies count registers from reg of a unit, as the reply to a read. */
    private void send(int unit, int reg, int count) {
        device.send(frame(unit == 0x20 ? 0x23 : unit == 0x21 ? 0x21 : 0x81, map(unit), reg, count));
    }

    /** The frame unXORed, after checking its header and checksum. */
    public static int[] decode(byte[] f) {
        int[] decoded = new int[f.length];
        int sum = 0;
        for (int i = 0; i < f.length; i++) decoded[i] = (f[i] ^ 0x34) & 0xff;
        for (int i = 2; i < f.length - 2; i++) sum += decoded[i];
        assertEquals(0x55aa, decoded[0] << 8 | decoded[1]);
        assertEquals(f.length, decoded[2] + 6);
        assertEquals(~sum & 0xffff, decoded[f.length - 2] | decoded[f.length - 1] << 8);
        return decoded;
    }

    /** A reply from unit dev: count registers of m from reg. */
    public static byte[] frame(int dev, short[] m, int reg, int count) {
        count = Math.min(count, 256 - reg);
        byte[] f = new byte[2 * count + 8];
        f[0] = 0x55;
        f[1] = (byte) 0xaa;
        f[2] = (byte) (2 * count + 2);
        f[3] = (byte) dev;
        f[4] = 0x01;
        f[5] = (byte) reg;
        for (int i = 0; i < count; i++) {
            f[6 + 2 * i] = (byte) m[reg + i];
            f[7 + 2 * i] = (byte) (m[reg + i] >> 8);
        }
        int sum = 0;
        for (int i = 2; i < f.length - 2; i++) sum += f[i] & 0xff;
        f[f.length - 2] = (byte) ~sum;
        f[f.length - 1] = (byte) (~sum >> 8);
        for (int i = 0; i < f.length; i++) f[i] ^= 0x34;
        return f;
    }
}
