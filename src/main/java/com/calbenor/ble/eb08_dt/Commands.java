/*
 * Byte command codes for the Bluetooth protocol, in four groups: per-model sets for G1 PRO, M1
 * PLUS and M2, a system-to-Bluetooth set, and a set under the heading ffe9, which is also the
 * short id of the write characteristic in BleCommunicate. The three model sets reuse the same
 * values, so a received byte alone cannot tell which model's constant it matches. Every constant
 * is a byte, so codes from 0x80 up are negative in Java and must be compared with bytes taken from
 * a frame, not with int literals.
 */
package com.calbenor.ble.eb08_dt;

/**
 * 蓝牙通讯协议
 */
public class Commands {

    // G1 PRO
    public static final byte G1_PRO_CMD_BLE_1D           = (byte)0x1D; //获取通行码
    public static final byte G1_PRO_CMD_BLE_2D           = (byte)0x2D; //开始验证通行码
    /**
     * 0x3D appears only in this model set, and CMD_BLE_3D in the system set has the same value
     * with a different description.
     */
    public static final byte G1_PRO_CMD_BLE_3D           = (byte)0x3D; //验证通行码结果

    /**
     * (byte)0xA0 is stored as -96. frame[i] == G1_PRO_CMD_BLE_A0 matches, but frame[i] == 0xA0
     * never does, because 0xA0 is the int 160; (frame[i] & 0xFF) == 160 is the unsigned form.
     */
    public static final byte G1_PRO_CMD_BLE_A0           = (byte)0xA0; //车辆实时状态
    public static final byte G1_PRO_CMD_BLE_A1           = (byte)0xA1; //实时里程数据
    public static final byte G1_PRO_CMD_BLE_A2           = (byte)0xA2; //APP控制状态更新（状态）
    public static final byte G1_PRO_CMD_BLE_A3           = (byte)0xA3; //查询过充参数
    public static final byte G1_PRO_CMD_BLE_A4           = (byte)0xA4; //查询欠压参数
    public static final byte G1_PRO_CMD_BLE_A5           = (byte)0xA5; //查询升级结果
    public static final byte G1_PRO_CMD_BLE_A6           = (byte)0xA6; //升级数据帧
    public static final byte G1_PRO_CMD_BLE_A7           = (byte)0xA7; //升级状态
    public static final byte G1_PRO_CMD_BLE_A8           = (byte)0xA8; //车辆当前参数
    public static final byte G1_PRO_CMD_BLE_A9           = (byte)0xA9; //车辆应当参数
    public static final byte G1_PRO_CMD_BLE_AA           = (byte)0xAA; //通知设置地区结果
    public static final byte G1_PRO_CMD_BLE_AB           = (byte)0xAB; //车辆设置日志重置结果
    public static final byte G1_PRO_CMD_BLE_AC           = (byte)0xAC; //发送日志
    public static final byte G1_PRO_CMD_BLE_AD           = (byte)0xAD; //发送开发数据版本
    public static final byte G1_PRO_CMD_BLE_AE           = (byte)0xAE; //发送开发数据
    public static final byte G1_PRO_CMD_BLE_AF           = (byte)0xAF; //发送车险数据版本
    /**
     * B2, B3 and B4 follow AF directly; no model set defines B0 or B1.
     */
    public static final byte G1_PRO_CMD_BLE_B2           = (byte)0xB2; //指令应答
    public static final byte G1_PRO_CMD_BLE_B3           = (byte)0xB3; //通知鉴权结果
    public static final byte G1_PRO_CMD_BLE_B4           = (byte)0xB4; //发送产品设计版本

    public static final byte G1_PRO_CMD_BLE_FF           = (byte)0xFF; //蓝牙注册指令
    public static final byte G1_PRO_CMD_BLE_FE           = (byte)0xFE; //蓝牙重置指令
    /**
     * FD, FC and FB share one description but are separate values, so each needs its own branch.
     */
    public static final byte G1_PRO_CMD_BLE_FD           = (byte)0xFD; //控制器重置
    public static final byte G1_PRO_CMD_BLE_FC           = (byte)0xFC; //控制器重置
    public static final byte G1_PRO_CMD_BLE_FB           = (byte)0xFB; //控制器重置

    // M1 PLUS
    public static final byte M1_PLUS_CMD_BLE_1D           = (byte)0x1D; //获取通行码
    /**
     * M1 PLUS repeats the G1 PRO codes but has no 0x3D entry.
     */
    public static final byte M1_PLUS_CMD_BLE_2D           = (byte)0x2D; //开始验证通行码

    /**
     * Constants with equal values cannot both label cases in one switch: case G1_PRO_CMD_BLE_A0
     * next to case M1_PLUS_CMD_BLE_A0 is a duplicate-label compile error.
     */
    public static final byte M1_PLUS_CMD_BLE_A0           = (byte)0xA0; //车辆实时状态
    public static final byte M1_PLUS_CMD_BLE_A1           = (byte)0xA1; //实时里程数据
    public static final byte M1_PLUS_CMD_BLE_A2           = (byte)0xA2; //APP控制状态更新（状态）
    public static final byte M1_PLUS_CMD_BLE_A3           = (byte)0xA3; //查询过充参数
    public static final byte M1_PLUS_CMD_BLE_A4           = (byte)0xA4; //查询欠压参数
    public static final byte M1_PLUS_CMD_BLE_A5           = (byte)0xA5; //查询升级结果
    public static final byte M1_PLUS_CMD_BLE_A6           = (byte)0xA6; //升级数据帧
    public static final byte M1_PLUS_CMD_BLE_A7           = (byte)0xA7; //升级状态
    public static final byte M1_PLUS_CMD_BLE_A8           = (byte)0xA8; //车辆当前参数
    public static final byte M1_PLUS_CMD_BLE_A9           = (byte)0xA9; //车辆应当参数
    public static final byte M1_PLUS_CMD_BLE_AA           = (byte)0xAA; //通知设置地区结果
    public static final byte M1_PLUS_CMD_BLE_AB           = (byte)0xAB; //车辆设置日志重置结果
    public static final byte M1_PLUS_CMD_BLE_AC           = (byte)0xAC; //发送日志
    public static final byte M1_PLUS_CMD_BLE_AD           = (byte)0xAD; //发送开发数据版本
    public static final byte M1_PLUS_CMD_BLE_AE           = (byte)0xAE; //发送开发数据
    public static final byte M1_PLUS_CMD_BLE_AF           = (byte)0xAF; //发送车险数据版本
    public static final byte M1_PLUS_CMD_BLE_B2           = (byte)0xB2; //指令应答
    public static final byte M1_PLUS_CMD_BLE_B3           = (byte)0xB3; //通知鉴权结果
    public static final byte M1_PLUS_CMD_BLE_B4           = (byte)0xB4; //发送产品设计版本

    public static final byte M1_PLUS_CMD_BLE_FF           = (byte)0xFF; //蓝牙注册指令
    public static final byte M1_PLUS_CMD_BLE_FE           = (byte)0xFE; //蓝牙重置指令
    public static final byte M1_PLUS_CMD_BLE_FD           = (byte)0xFD; //控制器重置
    public static final byte M1_PLUS_CMD_BLE_FC           = (byte)0xFC; //控制器重置
    public static final byte M1_PLUS_CMD_BLE_FB           = (byte)0xFB; //控制器重置


    // M2
    public static final byte M2_CMD_BLE_1D           = (byte)0x1D; //获取通行码
    /**
     * M2 lists the same codes as M1 PLUS, value for value.
     */
    public static final byte M2_CMD_BLE_2D           = (byte)0x2D; //开始验证通行码
    public static final byte M2_CMD_BLE_A0           = (byte)0xA0; //车辆实时状态
    public static final byte M2_CMD_BLE_A1           = (byte)0xA1; //实时里程数据
    public static final byte M2_CMD_BLE_A2           = (byte)0xA2; //APP控制状态更新（状态）
    public static final byte M2_CMD_BLE_A3           = (byte)0xA3; //查询过充参数
    public static final byte M2_CMD_BLE_A4           = (byte)0xA4; //查询欠压参数
    public static final byte M2_CMD_BLE_A5           = (byte)0xA5; //查询升级结果
    public static final byte M2_CMD_BLE_A6           = (byte)0xA6; //升级数据帧
    public static final byte M2_CMD_BLE_A7           = (byte)0xA7; //升级状态
    public static final byte M2_CMD_BLE_A8           = (byte)0xA8; //车辆当前参数
    public static final byte M2_CMD_BLE_A9           = (byte)0xA9; //车辆应当参数
    public static final byte M2_CMD_BLE_AA           = (byte)0xAA; //通知设置地区结果
    public static final byte M2_CMD_BLE_AB           = (byte)0xAB; //车辆设置日志重置结果
    public static final byte M2_CMD_BLE_AC           = (byte)0xAC; //发送日志
    public static final byte M2_CMD_BLE_AD           = (byte)0xAD; //发送开发数据版本
    public static final byte M2_CMD_BLE_AE           = (byte)0xAE; //发送开发数据
    public static final byte M2_CMD_BLE_AF           = (byte)0xAF; //发送车险数据版本
    public static final byte M2_CMD_BLE_B2           = (byte)0xB2; //指令应答
    public static final byte M2_CMD_BLE_B3           = (byte)0xB3; //通知鉴权结果
    public static final byte M2_CMD_BLE_B4           = (byte)0xB4; //发送产品设计版本

    public static final byte M2_CMD_BLE_FF           = (byte)0xFF; //蓝牙注册指令
    public static final byte M2_CMD_BLE_FE           = (byte)0xFE; //蓝牙重置指令
    public static final byte M2_CMD_BLE_FD           = (byte)0xFD; //控制器重置
    public static final byte M2_CMD_BLE_FC           = (byte)0xFC; //控制器重置
    public static final byte M2_CMD_BLE_FB           = (byte)0xFB; //控制器重置



    // 系统 > 蓝牙
    public static final byte CMD_BLE_00           = (byte)0x00; //解锁蓝牙使用权限
    /**
     * The system codes run from 0x00 to 0x3F, below 0x80, so as bytes they are positive and also
     * equal their int literals.
     */
    public static final byte CMD_BLE_01           = (byte)0x01; //控制器上报状态
    public static final byte CMD_BLE_02           = (byte)0x02; //电池上报状态
    public static final byte CMD_BLE_03           = (byte)0x03; //控制器上报日志
    public static final byte CMD_BLE_04           = (byte)0x04; //电池上报日志
    public static final byte CMD_BLE_05           = (byte)0x05; //控制器ota结果
    public static final byte CMD_BLE_06           = (byte)0x06; //电池ota结果
    public static final byte CMD_BLE_07           = (byte)0x07; //控制器参数上报
    public static final byte CMD_BLE_08           = (byte)0x08; //当前设置地区上报
    public static final byte CMD_BLE_09           = (byte)0x09; //日志重置结果
    public static final byte CMD_BLE_20           = (byte)0x20; //蓝牙解锁结果
    public static final byte CMD_BLE_21           = (byte)0x21; //已设置地区上报
    public static final byte CMD_BLE_22           = (byte)0x22; //报警上报
    public static final byte CMD_BLE_23           = (byte)0x23; //数据上报周期调整确认
    public static final byte CMD_BLE_24           = (byte)0x24; //再次监听
    public static final byte CMD_BLE_25           = (byte)0x25; //通知ECU重置结果
    public static final byte CMD_BLE_26           = (byte)0x26; //通知蓝牙掉电提示
    public static final byte CMD_BLE_27           = (byte)0x27; //监听其他重置结果
    public static final byte CMD_BLE_30           = (byte)0x30; //获取车辆行驶人蓝牙信息（人脸）
    public static final byte CMD_BLE_31           = (byte)0x31; //获取车辆行驶人蓝牙信息（指纹）
    public static final byte CMD_BLE_32           = (byte)0x32; //发送行驶数据
    public static final byte CMD_BLE_33           = (byte)0x33; //发送车辆故障数据
    public static final byte CMD_BLE_34           = (byte)0x34; //灌注数据（人脸）
    public static final byte CMD_BLE_35           = (byte)0x35; //灌注数据（指纹）
    public static final byte CMD_BLE_36           = (byte)0x36; //灌注数据（电池菜单）
    public static final byte CMD_BLE_37           = (byte)0x37; //灌注数据（控制器菜单）
    public static final byte CMD_BLE_38           = (byte)0x38; //灌注数据（车辆菜单）
    public static final byte CMD_BLE_3A           = (byte)0x3A; //应答可升级硬件
    /**
     * Same value as G1_PRO_CMD_BLE_3D, so a byte 0x3D matches both constants.
     */
    public static final byte CMD_BLE_3D           = (byte)0x3D; //激活应答
    public static final byte CMD_BLE_3F           = (byte)0x3F; //版本信息查询指令回复
    // ffe9
    public static final byte CMD_BLE_60           = (byte)0x60; //控制器上报状态
    /**
     * These reuse the descriptions of CMD_BLE_01 to CMD_BLE_04 in a different order, so adding
     * 0x60 does not map one set onto the other: 0x03 is a controller log report, but 0x63 is a
     * battery log report.
     */
    public static final byte CMD_BLE_61           = (byte)0x61; //控制器上报日志
    public static final byte CMD_BLE_62           = (byte)0x62; //电池上报状态
    public static final byte CMD_BLE_63           = (byte)0x63; //电池上报日志
    public static final byte CMD_BLE_64           = (byte)0x64; //控制器上报车辆当前参数
    /**
     * Like the system codes, 0x60 to 0x65 stay below 0x80 and are positive as bytes.
     */
    public static final byte CMD_BLE_65           = (byte)0x65; //本加密周期未知

}
