/*
 * Lets the user pick a colour and an on/off choice, then sends the colour to a Bluetooth device.
 * The on/off boxes only store type. The colour wheel sends a command built by
 * API_BLE.SetLightColor from type and the RGB channels, and only when the finger lifts. bleWrite
 * writes the bytes to a fixed service and characteristic, and on most failures resends the last
 * built command.
 */
package com.calbenor.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mylibrary.API_BLE;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.utils.ByteUtils;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.util.ArrayList;

public class ES14SetAmbientLightingActivity extends FatherActivity {

    ColorPickerView colorPickerView;
    private ImageView ivOn, ivOff;

    /**
     * Taken from the "bleDevice" extra, which must be present because getExtras() is used without
     * a check.
     */
    private BleDevice bleDevice;

    private static API_BLE _apiBLE = API_BLE.getInstance();
    /**
     * Holds the last command built on touch-up. bleWrite's retry resends this field, not its own
     * argument.
     */
    private ArrayList<Byte> sendData = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_ambient_lighting;
    }


    @Override
    protected void initValues() {

    }

    @Override
    protected void initView() {
        setSystemStatusBarColor(R.color.color_FFFFFF, true);
        bleDevice = (BleDevice) getIntent().getExtras().get("bleDevice");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        colorPickerView = findViewById(R.id.colorPickerView);
        ivOn = findViewById(R.id.iv_on);
        ivOff = findViewById(R.id.iv_off);
        colorPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift sends a command, so a whole drag produces one write, using
                // the colour at release.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {//抬起时调用接口
                    int color = colorPickerView.getColor();
                    int red = Color.red(color);
                    int green = Color.green(color);
                    // Each channel is 0 to 255. For example, colour 0xFF3366CC gives red 51, green
                    // 102 and blue 204.
                    int blue = Color.blue(color);
                    sendData = _apiBLE.SetLightColor(type, red, green, blue);
                    bleWrite(ByteUtils.listToByte(sendData));
                }
                // Returning false leaves the event to the picker, so it still tracks the drag
                // itself.
                return false;
            }
        });
        colorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                // The preview swatch updates on every selection without writing anything to the
                // device.
                int color = envelope.getColor();
                ((TextView) findViewById(R.id.tv_color)).setBackgroundColor(color);
            }
        });

        findViewById(R.id.ll_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the box only stores type and swaps the check images. Nothing is sent
                // until the next touch-up on the wheel.
                type = 6;
                ivOn.setBackgroundResource(R.drawable.selected_check_box);
                ivOff.setBackgroundResource(R.drawable.no_check_box);
            }
        });
        findViewById(R.id.ll_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 9;
                ivOn.setBackgroundResource(R.drawable.no_check_box);
                ivOff.setBackgroundResource(R.drawable.selected_check_box);
            }
        });


    }

    public void bleWrite(byte[] data) {//蓝牙发送命令
        // Null data is dropped without a write.
        if (data == null) {
            return;
        }
        BleManager.getInstance().write(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                data,
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {

                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {

                        // Any failure except code 102 resends sendData. This repeats until a write
                        // succeeds or fails with that code.
                        if (exception.getCode() != 102) {
                            bleWrite(ByteUtils.listToByte(sendData));
                        }
                    }
                });
    }

    @Override
    protected void doOperate() {

    }

    /**
     * Starts at 9, the same value ll_off sets.
     */
    int type = 9;


}
