package com.calbenor.ble.eb08_dt;

/**
 * 健身骑行统计（0x62 应答，取自 D1PlusBleAnalyseBean.Ble62）
 */
public class RideExerciseBean {
    public long mileage;//总里程
    public long ridingTime;//骑行时间
    public int maxSpeed;//最高速度
    public int calorie;//卡路里
    public int carbonEmission;// 碳排放
    public int treadFrequencyMax;// 最高踏频
    public int treadFrequencyAvg;// 平均踏频
    public int recyclePower;// 回收电量
    public long g0M;//健身0档里程
    public long g1M;
    public long g2M;
    public long g3M;
    public long wirelessM;//无路线里程
    public long intervalM;//间歇式线路里程
    public long ldistanceIntervalM;//长距离间歇式里程
    public long steadyM;//平稳式里程
    public long closedLoopM;//功率闭环式里程
    public long g0T;//健身0档时间
    public long g1T;
    public long g2T;
    public long g3T;
    public long wirelessT;
    public long intervalT;
    public long ldistanceIntervalT;
    public long steadyT;
    public long closedLoopT;
    public long outdoorT;//户外健身时间
    public long indoorT;// 室内健身时间
    public long outdoorM;//户外健身里程
    public long indoorM; // 室内健身里程
}
