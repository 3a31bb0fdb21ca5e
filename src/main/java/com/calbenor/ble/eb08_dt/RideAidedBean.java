package com.calbenor.ble.eb08_dt;

/**
 * 助力骑行统计（0x64 应答，取自 D1PlusBleAnalyseBean.Ble64）
 */
public class RideAidedBean {
    public long mileage;//总里程
    public int ridingTime;//骑行时间
    public int maxSpeed;
    public int calorie;
    public int carbonEmission;
    public int treadFrequencyMax;// 最高踏频
    public int treadFrequencyAvg;// 平均踏频
    public long g1M;//助力1档里程
    public long g2M;
    public long g3M;
    public int g1T;//助力1档时间
    public int g2T;
    public int g3T;
}
