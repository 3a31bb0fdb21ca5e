package com.calbenor.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.ble.scooter_qz.NotifyBean;
import com.skydoves.colorpickerview.ActionMode;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

/**
 * 弹窗工具: builds the app's CommonDialogs. Each method returns the dialog unshown.
 */
public class DialogUtils {

    public interface NameInterface {
        void setName(String name);
    }

    /**
     * index 0 = left (cancel) button, 1 = right (confirm) button.
     */
    public interface SelectInfo {
        void getSelectInfo(int index);
    }

    public interface SelectLampEffect {
        void getSelectLampEffect(int r, int g, int b, boolean closeClicked, int speed);
    }

    /**
     * 修改名字: confirm hands on the trimmed, non-empty name and closes.
     */
    public static CommonDialog getModificationCarNameDialog(Activity activity, NameInterface nameInterface) {
        final CommonDialog dialog = new CommonDialog(activity, R.layout.dialog_modification_car_name, Gravity.CENTER);
        final EditText etName = dialog.findViewById(R.id.et_name);
        dialog.findViewById(R.id.tv_left).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_right).setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                nameInterface.setName(name);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 注销账号: the prompt with the hint; the caller sets tv_right's action, tv_left closes.
     */
    public static CommonDialog getEliminateAccountDialog(Context context, String hint) {
        CommonDialog dialog = getUnlinkDeviceDialog(context, null);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(hint);
        return dialog;
    }

    /**
     * 解绑: the unbind question; reports 1 for confirm, 0 for cancel, then closes.
     */
    public static CommonDialog getUnlinkDeviceDialog(Context context, SelectInfo selectInfo) {
        CommonDialog dialog = new CommonDialog(context, R.layout.dialog_prompt, Gravity.CENTER);
        setButtons(dialog, selectInfo);
        return dialog;
    }

    // tv_left reports 0, tv_right 1 (when there is a callback); both close the dialog
    private static void setButtons(final CommonDialog dialog, final SelectInfo selectInfo) {
        int[] ids = {R.id.tv_left, R.id.tv_right};
        for (int i = 0; i < ids.length; i++) {
            final int index = i;
            dialog.findViewById(ids[i]).setOnClickListener(v -> {
                if (selectInfo != null) {
                    selectInfo.getSelectInfo(index);
                }
                dialog.dismiss();
            });
        }
    }

    /**
     * 选择图片: the caller sets the album and camera rows; cancel closes.
     */
    public static CommonDialog getPictureSelectDialog(Activity activity) {
        final CommonDialog dialog = new CommonDialog(activity, R.layout.dialog_picture_select, Gravity.BOTTOM);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /**
     * 故障弹窗: one row per fault flag of the bean that is 1. With null every row stays hidden and
     * the caller fills tv_brake itself.
     */
    public static CommonDialog getFaultDialog(Context context, NotifyBean bean) {
        final CommonDialog dialog = new CommonDialog(context, R.layout.dialog_fault, Gravity.CENTER);
        if (bean != null) {
            int[] ids = {R.id.tv_brake, R.id.tv_mcu, R.id.tv_motor, R.id.tv_communication, R.id.tv_shifters};
            int[] flags = {bean.brakeError, bean.mcuError, bean.motorError, bean.communicationError, bean.shiftersError};
            for (int i = 0; i < ids.length; i++) {
                if (flags[i] == 1) {
                    dialog.findViewById(ids[i]).setVisibility(View.VISIBLE);
                }
            }
        }
        dialog.findViewById(R.id.i_know).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /**
     * 氛围灯颜色: picking a colour (on release) or letting go of the speed bar reports colour and
     * speed. The bar shows when showSpeed is set, at speed, labelled lampSpeed until it moves.
     */
    public static CommonDialog getLampEffectDialog(Context context, boolean showSpeed, int speed, int lampSpeed, SelectLampEffect selectLampEffect) {
        final CommonDialog dialog = new CommonDialog(context, R.layout.dialog_lamp_effect, Gravity.CENTER);
        final ColorPickerView colorPickerView = dialog.findViewById(R.id.colorPickerView);
        final SeekBar sb = dialog.findViewById(R.id.sb);
        final TextView tvSb = dialog.findViewById(R.id.tv_sb);
        dialog.findViewById(R.id.ll_sb).setVisibility(showSpeed ? View.VISIBLE : View.GONE);
        sb.setProgress(speed);
        tvSb.setText(String.valueOf(lampSpeed));
        colorPickerView.setActionMode(ActionMode.LAST);
        colorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                if (fromUser) {
                    reportLampEffect(selectLampEffect, envelope.getColor(), sb.getProgress());
                }
            }
        });
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSb.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                reportLampEffect(selectLampEffect, colorPickerView.getColor(), seekBar.getProgress());
            }
        });
        dialog.findViewById(R.id.tv_close).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    private static void reportLampEffect(SelectLampEffect selectLampEffect, int color, int speed) {
        selectLampEffect.getSelectLampEffect(Color.red(color), Color.green(color), Color.blue(color), false, speed);
    }

    /**
     * 零起步提示: content with a left and a right button (index 0 and 1); an empty left text hides
     * the left button. Either button closes.
     */
    public static CommonDialog getZeroStartDialog(Context context, String content, String left, String right, SelectInfo selectInfo) {
        CommonDialog dialog = new CommonDialog(context, R.layout.dialog_zero_start_hint, Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(content);
        TextView tvLeft = dialog.findViewById(R.id.tv_left);
        tvLeft.setText(left);
        tvLeft.setVisibility(TextUtils.isEmpty(left) ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.tv_right)).setText(right);
        setButtons(dialog, selectInfo);
        return dialog;
    }

    /**
     * 加载框
     */
    public static CommonDialog getLoadingDialog(Context context, boolean cancelable) {
        CommonDialog dialog = new CommonDialog(context, R.layout.dialog_loading, Gravity.CENTER);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * 车型选择: rows item_one..item_three, filled and handled by the caller.
     */
    public static CommonDialog getSelectCarTypeDialog(Context context) {
        return new CommonDialog(context, R.layout.dialog_select_car_info, Gravity.BOTTOM);
    }

    /**
     * 地区版本选择: the same rows as the car type choice.
     */
    public static CommonDialog getSelectCarVersionsDialog(Context context) {
        return getSelectCarTypeDialog(context);
    }
}
