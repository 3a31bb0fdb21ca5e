package com.calbenor.ble.invanti;

/**
 * Filled by BleCommunicate.parseCmd. One instance is reused, so a field keeps its last value until
 * a frame of the type that carries it arrives.
 */
public class InvantiNotifyBean {
    public int aveSpeed;  //平均限速
    public int aveElectricity;  //平均电流

    public String userPin;//密码
    public byte manufacturersCode;//厂商代码
    public String userCarName;//用户名

    public byte malfunction;//故障码
    public int studyState;//学习状态
    public int motorError;//电机硬件故障
    public int mcuError;//控制器硬件故障
    public int shiftersError;//变器硬件故障
    public int brakeError;// 刹车硬件错误
    public int communicationError;//通讯错误
    public int systemState;//系统状态信息

    public int changMode;//档位

    public float onceMileage;//单次里程
    public int chargeCount;//充电次数 (T)
    public int dischargeCount;//放电次数
    public int sumMileage;//累计里程
    public int wattHour;//放电-距离比 瓦特/小时
    public int batteryElectricity;//电池电流值
    public int batteryVoltage;//电池电压值
    public int dischargePower;//剩余放电电量
    public int surplusMileage;//剩余里程
    public float currentSpeed;//当前车速
    public double motorPower;//电机功率
    public int currentVDC;//当前电压
    public int currentElectricity;//当前电流
    /**
     * Receives whole numbers only, since the division by 10 is done on ints.
     */
    public float averageVelocity;
    public int leftHeadlamp;//左转向灯状态
    public int currentSpeedHigh;//当前车速高位
    public int currentSpeedHigh2;//当前车速位
    public int lightStateInt;//氛围灯状态

    //处理后的命令结果
    //车辆灯光状态
    public int auraHeadlamp;//气氛灯状态
    public int rightHeadlamp;//	右转向灯状态
    public int tailHeadlamp;//	尾灯状态
    public int headlamp;//	大灯状态
    //车辆工作状态
    //中位字节
    public int lockState;//车辆锁定状态
    /**
     * Raw bytes of the latest frame, whatever its command number.
     */
    public byte[] data;
    public int cruiseControlState; //定速巡航状态
    public int chargedState;//充电状态
    //高位字节
    public int malfunctionCode;//故障代码
    public int surplusBattery;//剩余电量(单位：%)
    public String softVersion; //仪表软件版本
    public String bleVersion; //蓝牙硬件版本
    public String maxVersions; //支援速度上限
    public int dashboardVersions; //仪表硬件版本
    // 车辆输入状态3
    public int speedMode;//速度模式
    public int mileageUnit;//0:英里  1:千米
    public int fortify;//0:解防  1:设防
    /**
     * 0 is also the default, so before any 20H frame it cannot be told apart from the 电动 code.
     */
    public int abs;//0:电动  1:关闭  2:摩托车
    //车辆输入状态4
    public int startMode;//启动方式 0:油门 1:后刹把
    public int isCruiseControl;//定速巡航开关 1:开  0:关
    public int reserved;
}
