/*
 * Plain data for one dashboard page: a value, unit and name for each of the left, center and right
 * cells, all null until set.
 */
package com.calbenor.bean;

/**
 * 仪表盘一页的左、中、右三格：数值、单位、名称
 */
public class PageView2ItemBean {
    public String leftValue;
    public String leftUnit;
    public String leftName;
    public String centerValue;
    public String centerUnit;
    public String centerName;
    public String rightValue;
    public String rightUnit;
    public String rightName;
}
