/*
 * Constants for the frame format built in BleCommunicate.bleEditCommand. CMD_0x5A and CMD_0xA5
 * form the two-byte header, and CMD_0x04 and CMD_0x01 open the second header part. CMD_0x04 is
 * also passed to HexUtil.extractData when parseCmd reads the command number. Every other constant
 * is named after its own value. The RESULT_CODE group mixes two types: four two-character strings,
 * comparable with text like the labels parseCmd switches on, and the rest as bytes.
 */
package com.calbenor.ble.invanti;

/**
 * 蓝牙命令
 */
public class Commands {
    public static final byte CMD_0x5A = 0x5A;
    /**
     * Values above 0x7F need the byte cast; (byte) 0xA5 is stored as -91 but still puts the bits
     * A5 on the wire.
     */
    public static final byte CMD_0xA5 = (byte) 0xA5;
    public static final byte CMD_0x04 = 0x04;
    public static final byte CMD_0x01 = 0x01;
    public static final byte CMD_0x02 = 0x02;
    public static final byte CMD_0x30 = 0x30;
    public static final byte CMD_0x31 = 0x31;
    public static final byte CMD_0x32 = 0x32;
    public static final byte CMD_0x33 = 0x33;
    public static final byte CMD_0x34 = 0x34;
    public static final byte CMD_0x35 = 0x35;
    public static final byte CMD_0x37 = 0x37;
    public static final byte CMD_0x38 = 0x38;
    public static final byte CMD_0x39 = 0x39;
    public static final byte CMD_0x3C = 0x3C;
    public static final byte CMD_0x3E = 0x3E;

    //返回码
    public static final String RESULT_CODE_0X00 = "00";
    /**
     * Compare these strings with hex text, never with raw bytes.
     */
    public static final String RESULT_CODE_0X05 = "05";
    public static final String RESULT_CODE_0X04 = "04";
    public static final String RESULT_CODE_0x81 = "81";
    public static final byte RESULT_CODE_0x82 = (byte) 0x82;
    public static final byte RESULT_CODE_0x83 = (byte) 0x83;
    public static final byte RESULT_CODE_0x84 = (byte) 0x84;
    public static final byte RESULT_CODE_0x85 = (byte) 0x85;
    public static final byte RESULT_CODE_0x86 = (byte) 0x86;
    public static final byte RESULT_CODE_0x87 = (byte) 0x87;
    public static final byte RESULT_CODE_0x88 = (byte) 0x88;
    public static final byte RESULT_CODE_0xB1 = (byte) 0xB1;
    public static final byte RESULT_CODE_0xB2 = (byte) 0xB2;
    public static final byte RESULT_CODE_0xB3 = (byte) 0xB3;
    public static final byte RESULT_CODE_0xB4 = (byte) 0xB4;
    public static final byte RESULT_CODE_0xB5 = (byte) 0xB5;
    public static final byte RESULT_CODE_0xB6 = (byte) 0xB6;
    public static final byte RESULT_CODE_0xB7 = (byte) 0xB7;
    public static final byte RESULT_CODE_0xB8 = (byte) 0xB8;
    public static final byte RESULT_CODE_0xB9 = (byte) 0xB9;
    public static final byte RESULT_CODE_0xBA = (byte) 0xBA;
    public static final byte RESULT_CODE_0xBF = (byte) 0xBF;
    public static final byte RESULT_CODE_0xFF = (byte) 0xFF;

    /**
     * 命令内容
     */
    public static final byte[] CMD_DATA_X00 = new byte[]{
            0x00, 0x00
    };
    /**
     * Each CMD_DATA array is a two-byte payload, so passing one as cmdContent makes the length
     * byte 0x02. The arrays are shared and mutable, so writing to an element changes them for
     * every user.
     */
    public static final byte[] CMD_DATA_X01 = new byte[]{
            0x00, 0x01
    };

    public static final byte[] CMD_DATA_X02 = new byte[]{
            0x00, 0x02
    };

    public static final byte[] CMD_DATA_X03 = new byte[]{
            0x00, 0x03
    };


}
