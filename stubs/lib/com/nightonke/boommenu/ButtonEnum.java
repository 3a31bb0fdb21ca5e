/* Stand-in for BoomMenu's ButtonEnum: the kind of buttons a BoomMenuButton shows (Ham: wide bars). */
package com.nightonke.boommenu;

public enum ButtonEnum {
    Ham
}
