/*
 * Mutable holder for telemetry parsed from notifications. The 0x2D frame fills the versions,
 * mileage, battery counts and fault bits, and the 0x1D frame fills the light-state bits,
 * electrical readings and PIN. BleCommunicate reuses one instance, so fields from both frames
 * coexist.
 */
package com.calbenor.ble.scooter_qz;

public class NotifyBean {

    public String bleVersion;
    public String softVersion;

    public int onceMileage;
    public int sumMileage;

    public int aveElectricity;
    public int surplusBattery;
    public int surplusMileage;
    public int aveSpeed;

    public int chargeCount;
    public int dischargeCount;


    public int brakeError;
    public int mcuError;
    public int motorError;
    public int communicationError;
    public int lockState;
    public int shiftersError;
    public int systemState;
    public int reserved;


    //厂家代码
    public byte manufacturersCode;
    //大灯状态
    public int headlamp;
    //速度模式
    public int speedMode;
    //单位
    public int mileageUnit;
    //修改模式
    public int changMode;
    //自学习状态
    public int studyState;

    public int currentSpeed;

    public int batteryVoltage;
    public int batteryElectricity;
    public int dischargePower;
    public int wattHour;

    //用户pin码
    public String userPin;

    //故障指示
    public byte malfunction;



}
