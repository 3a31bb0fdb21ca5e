/*
 * Holds the keys for the language preference file and the system language values that
 * MultiLanguageUtil.initSwLanguageMethod fills at run time.
 */
package com.calbenor.utils.language;

/**
 * 语言设置的常量
 */
public class Consts {
    // 保存所选语言、国家的键
    public static final String LOCALE_LANGUAGE = "locale_language";
    public static final String LOCALE_COUNTRY = "locale_country";

    // 系统语言（如 "zh"）与其语言标签（如 "zh-Hans-CN"），第一个Activity之前由 MultiLanguageUtil 填入
    public static String SYSTEM_LANGUAGE = "";
    public static String SYSTEM_TOLANGUAGETAG = "";
}
