/* Stand-in for BoomMenu's OnBMClickListener: a button's tap listener (the app adds no button that has one). */
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
