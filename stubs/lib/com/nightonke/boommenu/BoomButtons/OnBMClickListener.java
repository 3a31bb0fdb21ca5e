package com.nightonke.boommenu.BoomButtons;

/* Stand-in for BoomMenu's OnBMClickListener: told when the button built with it is tapped. */
public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
