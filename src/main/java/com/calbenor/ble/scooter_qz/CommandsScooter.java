/*
 * Holds one-byte command codes for the scooter protocol. M2_CMD_BLE_1D and M2_CMD_BLE_2D are
 * matched against byte 2 of incoming notifications in BleCommunicate. The others are byte values
 * usable as the command argument of scooterSendComBLe. The (byte) casts are needed because
 * literals above 0x7F are ints, so 0xA0 is stored as -96. G1_CMD_BLE_A0 and M2_CMD_BLE_A0 share
 * the same value.
 */
package com.calbenor.ble.scooter_qz;

/**
 * write command and response command
 */
public class CommandsScooter {

    public static final byte M2_CMD_BLE_1D = (byte) 0x1D;
    public static final byte M2_CMD_BLE_2D = (byte) 0x2D;
    public static final byte M2_CMD_BLE_A0 = (byte) 0xA0;
    public  final static byte M2_CMD_BLE_A1 = (byte) 0xA1;
    public  final static byte M2_CMD_BLE_A2 = (byte) 0xA2;
    public  final static byte M2_CMD_BLE_A3 = (byte) 0xA3;
    public  final static byte M2_CMD_BLE_A4 = (byte) 0xA4;
    public  final static byte M2_CMD_BLE_A5 = (byte) 0xA5;
    public  final static byte M2_CMD_BLE_A6 = (byte) 0xA6;
    public  final static byte M2_CMD_BLE_A7 = (byte) 0xA7;
    public  final static byte M2_CMD_BLE_A8 = (byte) 0xA8;
    public  final static byte M2_CMD_BLE_A9 = (byte) 0xA9;
    public  final static byte M2_CMD_BLE_AA = (byte) 0xAA;
    public  final static byte M2_CMD_BLE_AB = (byte) 0xAB;
    public  final static byte M2_CMD_BLE_AC = (byte) 0xAC;
    public  final static byte M2_CMD_BLE_AD = (byte) 0xAD;
    public  final static byte M2_CMD_BLE_AE = (byte) 0xAE;
    public  final static byte M2_CMD_BLE_AF = (byte) 0xAF;
    public  final static byte M2_CMD_BLE_B2 = (byte) 0xB2;
    public  final static byte M2_CMD_BLE_B3 = (byte) 0xB3;
    public  final static byte M2_CMD_BLE_B4 = (byte) 0xB4;
    public  final static byte M2_CMD_BLE_FE = (byte) 0xFE;
    public  final static byte M2_CMD_BLE_FF = (byte) 0xFF;
    public  final static byte M2_CMD_BLE_FC = (byte) 0xFC;
    public  final static byte M2_CMD_BLE_FD = (byte) 0xFD;
    public  final static byte M2_CMD_BLE_FB = (byte) 0xFB;
    public  final static byte G1_CMD_BLE_A0 = (byte) 0xA0;



}
