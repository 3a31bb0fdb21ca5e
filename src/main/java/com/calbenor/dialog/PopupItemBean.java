/*
 * Holds one popup row's text and selected flag; the one-argument constructor leaves isSelect
 * false.
 */
package com.calbenor.dialog;

public class PopupItemBean {

    public String content = "";
    public boolean isSelect = false;

    public PopupItemBean(String name, boolean isSelect) {
        this.content = name;
        this.isSelect = isSelect;
    }

    public PopupItemBean(String name) {
        this.content = name;
    }
}
