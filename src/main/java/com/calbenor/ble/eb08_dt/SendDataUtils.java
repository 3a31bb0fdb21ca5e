package com.calbenor.ble.eb08_dt;

import com.calbenor.utils.DataUtils;

/**
 * 55 帧的负载（由 CmdUtils.cmdSum 组帧）
 */
public class SendDataUtils {

    /**
     * 0x30 设置：设置项，值高字节，值低字节（与 0x31 应答的 ble[3..5] 相同）
     */
    public static byte[] CMD_BLE_30(int item, int value) {
        return new byte[]{(byte) item, DataUtils.getHighByte(value), DataUtils.getLowByte(value)};
    }

    /**
     * 0x34 查询：子命令（0x35 应答的 ble[3]）
     */
    public static byte[] CMD_BLE_34(int value) {
        return new byte[]{(byte) value};
    }
}
