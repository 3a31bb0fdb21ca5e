/*
 * Right-side menu for choosing manual or automatic data clearing on the connected BLE device and
 * for sending a clear command. The choice is stored in the shared Ble31 object and written to the
 * device as command 48. It is then shown by highlighting one of two images. Nothing is wired
 * unless a Ble31 object was passed in.
 */
package com.calbenor.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.clj.fastble.data.BleDevice;
import com.calbenor.R;
import com.calbenor.base.FatherFragment;
import com.calbenor.ble.eb08_dt.BleCommunicate;
import com.calbenor.ble.eb08_dt.D1PlusBleAnalyseBean;
import com.calbenor.ble.eb08_dt.SendDataUtils;
import com.calbenor.utils.CmdUtils;
import com.orhanobut.logger.Logger;

/**
 * 文件描述：右侧菜单
 */
public class EB08MenuFragment extends FatherFragment implements View.OnClickListener {


    private D1PlusBleAnalyseBean.Ble31 ble31;
    private BleCommunicate bleCommunicate;
    private BleDevice bleDevice;
    private ImageView manualDataClear, autoDataClear;

    /**
     * If the system recreates the fragment it uses this constructor, so the fields stay null and
     * initView wires no clicks.
     */
    public EB08MenuFragment() { }

    public EB08MenuFragment(Context context, D1PlusBleAnalyseBean.Ble31 ble31, BleCommunicate bleCommunicate, BleDevice bleDevice) {
        this.ble31 = ble31;
        this.bleCommunicate = bleCommunicate;
        this.bleDevice = bleDevice;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eb08_menu;
    }

    @Override
    protected void setUpView() {

    }

    @Override
    protected void initView() {
        Logger.d("实体类===" + ble31);
        manualDataClear = mGroup.findViewById(R.id.manualDataClear);
        autoDataClear = mGroup.findViewById(R.id.autoDataClear);
        // With a null ble31 no listeners are set, which keeps onClick from dereferencing it.
        if (ble31 != null) {
            setView(ble31.autoClearData);
            mGroup.findViewById(R.id.rl_manualDataClear).setOnClickListener(this);
            mGroup.findViewById(R.id.rl_utoDataClear).setOnClickListener(this);

            mGroup.findViewById(R.id.dataClearBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends command 48 with the single-byte payload 0x0E; ble31 is left unchanged.
                    bleCommunicate.bleWrite(CmdUtils.cmdSum((byte) 48, new byte[]{0x0E}), bleDevice);
                }
            });
        }
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_manualDataClear://手动清除
                // ble31 is changed in place, so the caller that passed it in sees the new mode.
                ble31.autoClearData = 0;
                break;
            case R.id.rl_utoDataClear://自动清除
                ble31.autoClearData = 1;
                break;
            default:
                break;
        }
        // Runs for every click, even an unmatched id, which resends the current mode. The
        // highlight then follows the value sent, not a device reply.
        bleCommunicate.bleWrite(CmdUtils.cmdSum((byte) 48, SendDataUtils.CMD_BLE_30(0x13, ble31.autoClearData)), bleDevice);
        setView(ble31.autoClearData);
    }

    private void setView(int autoDataClear) {
        // 0 highlights the manual image and darkens the automatic one, 1 does the reverse; other
        // values leave both as they were.
        switch (autoDataClear) {
            case 0://手动清除
                manualDataClear.setBackground(getResources().getDrawable(R.drawable.xuanze1));
                this.autoDataClear.setBackgroundColor(getResources().getColor(R.color.color_2E2E2E));
                break;
            case 1://自动清除
                this.autoDataClear.setBackground(getResources().getDrawable(R.drawable.xuanze1));
                manualDataClear.setBackgroundColor(getResources().getColor(R.color.color_2E2E2E));
                break;
            default:
                break;
        }
    }
}
