/*
 * Plain public string fields for one bound device; any field left unset stays null.
 */
package com.calbenor.bean;

/**
 * 已绑定的设备（bike/user/list 的一项，fastjson 填充）
 */
public class MyDeviceBean {
    public String id;
    public String carName;
    public String topImg;
    public String bluetooth;//MAC
    public String modelCode;
}
