/*
 * Plain product record with one image plus a name, description and link in each of four languages;
 * nothing here picks which language to use.
 */
package com.calbenor.bean;

/**
 * 商城商品（app/product 的一项，fastjson 填充），名称、介绍、链接各有中英法德四种语言
 */
public class ShopBean {
    public String topImg;
    public String nameCn;
    public String nameEn;
    public String nameFr;
    public String nameDe;
    public String descCn;
    public String descEn;
    public String descFr;
    public String descDe;
    public String linkCn;
    public String linkEn;
    public String linkFr;
    public String linkDe;
}
