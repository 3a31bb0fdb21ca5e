/*
 * Distinct int codes 0 to 20 for the settings cards, stored in CarBleBean.itemType and matched by
 * CarBleAdapter.find. A bean built without an itemType keeps 0 and so reads as ITEM_SPEED_GEAR.
 */
package com.calbenor.ble.eb08_dt;

public class CarBleItem {
    public static final int ITEM_SPEED_GEAR = 0;//  速度档位
    public static final int ITEM_SPEED_UNIT = 1;//  速度单位
    public static final int ITEM_BLACK_LIGHT = 2;//  尾灯
    public static final int ITEM_HEAD_LAMP = 3;//  车灯
    public static final int ITEM_CRUISE_MODEL = 4;  //  巡航模式
    public static final int ITEM_ELECTRONIC_BRAKE = 5;//  电子刹车
    public static final int ITEM_LOCK_CAR = 6;//  锁车
    public static final int ITEM_SELF_CHECK = 7;//  自检
    public static final int ITEM_POWER_OFF = 8;//  熄火
    public static final int ITEM_POWER_OFF_TIME = 9;//  熄火时间
    public static final int ITEM_WORK_MODE = 10;//  工作模式
    public static final int ITEM_ZERO_START = 11;//  零启动

    public static final int ITEM_FITNESS_ROUTE = 12;//  健身路线

    public static final int ITEM_BOOST_LEVEL = 13;//  助力等级
    public static final int ITEM_AUTO_LOCK = 14;//  自动锁车
    public static final int ITEM_DATA_CLEAR = 15;//  数据清空
    public static final int ITEM_SAFE_DRIVE = 16;//  安全行驶
    public static final int ITEM_USE_NOTICE = 17;//  使用须知

    public static final int ITEM_AUTO_HEAD_LAMP = 18;     // 自动车灯
    public static final int ITEM_AUTO_BLACK_LIGHT = 19;     // 自动尾灯
    /**
     * Highest code in use. A new item needs an unused value, since find returns only the first
     * card with a given code.
     */
    public static final int ITEM_USER_WEIGHT = 20;     // 用户体重

}
