/*
 * Shows a demo dashboard with fixed readings. After the views are found, the right indicator
 * starts blinking, and 1.5 seconds later both speed dials, the thermometer and the battery view
 * are set to constant values. No Bluetooth data is read here.
 */
package com.calbenor.activity;

import android.os.Handler;
import android.widget.ImageView;

import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.view.BatteryView;
import com.calbenor.view.ButtonsScintillation;
import com.calbenor.view.DashboardView;
import com.calbenor.view.SpeedDashboardView;
import com.calbenor.view.ThermometerView;

public class Ble5ThWheelActivity extends FatherActivity {
    private DashboardView mDashboardView;
    private ThermometerView thermometerTv;
    private BatteryView batteryView;

    private SpeedDashboardView speedDashboardView;
    @Override
    protected int getLayoutId() {
        return R.layout.ble_communicate_5thwheel;
    }

    @Override
    protected void initValues() {
        mDashboardView = findViewById(R.id.dView);
        /**
         * 新仪表盘盘
         */
        speedDashboardView =  findViewById(R.id.speedDashboardView);
        ImageView image = findViewById(R.id.iv_right_led);
        image.setBackground(getDrawable(R.drawable.icon_open_right_led));
        ButtonsScintillation.startFlick(image);
        thermometerTv = findViewById(R.id.tv_thermometer);
        batteryView =  findViewById(R.id.batter);
        // The no-argument Handler posts to the looper of the thread running initValues. After 1500
        // ms the views show speed 36 on both dials, temperature 150 and battery 80.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDashboardView.udDataSpeed(36);
                speedDashboardView.setCompleteDegree(36.0F);
                thermometerTv.setValueAndStartAnim(150.0F);
                batteryView.setBattery(80);
            }
        },1500);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void doOperate() {

    }
}
