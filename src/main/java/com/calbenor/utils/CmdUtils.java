package com.calbenor.utils;

import com.calbenor.activity.InteriorBleTest;

/**
 * 帧的组装与校验
 * D6/D7 帧（ble/scooter_qz）：头, 总长度, 命令, 0, 值高, 值低, 校验
 * 55 帧（ble/eb08_dt）：55, 命令, 负载长度, 负载, 校验（总长 = 负载长度 + 4）
 * 两种帧的校验字节都是第 1 到倒数第 2 字节之和的低 8 位
 */
public class CmdUtils {

    private static byte checkSum(byte[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * 只接受完整、正确的一帧
     */
    public static boolean checkData(byte[] data) {
        if (data == null || data.length < 4) {
            return false;
        }
        int len;
        switch (data[0]) {
            case (byte) 0xD6:
            case (byte) 0xD7:
                len = data[1] & 0xFF;
                break;
            case 0x55:
                len = (data[2] & 0xFF) + 4;
                break;
            default:
                return false;
        }
        return data.length == len && data[len - 1] == checkSum(data);
    }

    /**
     * 组 55 帧：55 cmd len payload check，payload 可为 null
     */
    public static byte[] cmdSum(byte cmd, byte[] payload) {
        int n = payload == null ? 0 : payload.length;
        byte[] frame = new byte[n + 4];
        frame[0] = 0x55;
        frame[1] = cmd;
        frame[2] = (byte) n;
        if (n > 0) {
            System.arraycopy(payload, 0, frame, 3, n);
        }
        frame[n + 3] = checkSum(frame);
        return frame;
    }

    /**
     * CRC-16/Modbus，低字节在前，如 "1B 0A"
     */
    public static String getCRC(byte[] bytes) {
        return InteriorBleTest.getCRC(bytes);
    }
}
