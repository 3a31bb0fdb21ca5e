/*
 * Turns raw bytes into numbers and text and back: unsigned big-endian integers, single bits,
 * nibble version strings and hex text (through HexUtil and ByteUtils), plus a km-to-mile factor
 * and a seconds clock string.
 */
package com.calbenor.utils;

import java.util.List;
import java.util.Locale;

/**
 * 蓝牙数据的字节换算
 */
public class DataUtils {

    /**
     * 两字节拼成无符号数，高位在前
     */
    public static int twoBytesToInt(byte hi, byte lo) {
        // Masking with 0xFF stops sign extension. For example, hi 0x01 and lo 0xFF give 256 + 255
        // = 511, not a negative value.
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static byte getHighByte(int value) {
        // Only bits 8 to 15 survive the cast, so 0x1234 gives 0x12. With getLowByte this undoes
        // twoBytesToInt for values 0 to 65535.
        return (byte) (value >> 8);
    }

    public static byte getLowByte(int value) {
        return (byte) value;
    }

    /**
     * 公里换算英里
     */
    public static float getMph(float km) {
        return km * 0.621371f;
    }

    /**
     * 第 i 位（0 为最低位），0 或 1
     */
    public static int getIntBit(byte b, int i) {
        // The shift acts on the sign-extended byte, but masking with 1 keeps only bit i. For i
        // from 0 to 7 the result is the same as for the unsigned byte.
        return (b >> i) & 1;
    }

    /**
     * 版本字节的文本：高 4 位 "." 低 4 位，如 0x12 → "1.2"（与服务器 versionName 比较）
     */
    public static String toVersionString(byte b) {
        // Each nibble is masked after shifting, so a negative byte such as 0xA3 still gives "a.3".
        // Digits above 9 come out in lowercase.
        return Integer.toHexString((b >> 4) & 0xF) + "." + Integer.toHexString(b & 0xF);
    }

    /**
     * 4 字节无符号数，高位在前
     */
    public static long parseRidingNum(byte[] b) {
        // The first byte is widened to long before the 24-bit shift, so values from 2^31 up stay
        // positive. b must hold at least 4 bytes.
        return ((long) (b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    /**
     * 一个字节的两位十六进制文本
     */
    public static String byteTo16(byte b) {
        return HexUtil.formatHexString(new byte[]{b});
    }

    public static String bytes2HexString(byte[] data) {
        return HexUtil.formatHexString(data);
    }

    public static byte[] mergeBytes(List<byte[]> list) {
        // Joins the arrays in list order. An empty list gives an empty array.
        return ByteUtils.bytesAppend(list.toArray(new byte[0][]));
    }

    public static byte[] hexToByteArray(String hex) {
        return HexUtil.hexStringToBytes(hex);
    }

    /**
     * 秒数转 "mm:ss"，满一小时为 "h:mm:ss"
     */
    public static String stringForTime(long seconds) {
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        // For example, 3725 seconds gives h=1, m=2, s=5 and "1:02:05", while 125 seconds gives
        // "02:05".
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
