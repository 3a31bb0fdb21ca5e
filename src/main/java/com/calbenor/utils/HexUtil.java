/*
 * Converts between bytes and hex text: bytes become uppercase digit pairs, hex text is read two
 * digits at a time, and a single byte or a hex number maps to a lowercase pair or an int.
 */
package com.calbenor.utils;

/**
 * 十六进制文本与字节互转
 */
public class HexUtil {

    /**
     * 每字节两位大写十六进制，无分隔：{0x2A, 0x01} → "2A01"
     */
    public static String formatHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking gives 0 to 255, so each byte prints as exactly two digits.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 大小写均可，空白被忽略（getCRC 的 "1B 0A"）；null 或空串得 null
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        hex = hex.replaceAll("\\s", "");
        // The length is halved after whitespace is removed, so a trailing odd digit is dropped.
        // For example, "1B 0A" becomes "1B0A", which gives two bytes.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /**
     * data[position] 的两位小写十六进制
     */
    public static String extractData(byte[] data, int position) {
        return String.format("%02x", data[position] & 0xFF);
    }

    /**
     * 十六进制文本（大小写均可）转十进制
     */
    public static int hexStringToAlgorism(String hex) {
        // Empty or non-hex text throws NumberFormatException. For example, "1A" gives 26.
        return Integer.parseInt(hex, 16);
    }
}
