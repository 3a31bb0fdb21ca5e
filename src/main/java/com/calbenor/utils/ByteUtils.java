/*
 * Converts between boxed byte lists and byte arrays, and joins arrays end to end, keeping element
 * order in each direction.
 */
package com.calbenor.utils;

import java.util.ArrayList;
import java.util.List;

public class ByteUtils {

    /**
     * null 进 null 出（API_BLE 不发送的帧为 null）
     */
    public static byte[] listToByte(List<Byte> list) {
        if (list == null) {
            return null;
        }
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    public static List<Byte> bytesToList(byte[] bytes) {
        // Precondition: bytes must be non-null, because its length is read before any element is
        // touched.
        List<Byte> list = new ArrayList<>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }

    /**
     * 按顺序拼接
     */
    public static byte[] bytesAppend(byte[]... parts) {
        // The first pass sums the lengths so the result is allocated once. For example, parts of 2
        // and 3 bytes give a 5-byte array, with the second part copied in from index 2. No part
        // may be null.
        int len = 0;
        for (byte[] p : parts) {
            len += p.length;
        }
        byte[] all = new byte[len];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, pos, p.length);
            pos += p.length;
        }
        return all;
    }
}
