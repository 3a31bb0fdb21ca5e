package com.nightonke.boommenu;

/* Stand-in for BoomMenu's ButtonEnum: the kind of buttons a BoomMenuButton shows (Ham: wide bars). */
public enum ButtonEnum {
    Ham
}
