/*
 * Shows scanned BLE devices in a bottom sheet built on AAH_FabulousFragment. newInstance stores
 * the device list in the fragment arguments. setupDialog reads it back, fills the ScanAdapter and
 * wires the close icon and row clicks. Both ways out call closeFilter with one of the two flag
 * strings. A row click also hands the chosen device to the listener set through
 * selectDeviceListener.
 */
package com.calbenor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.clj.fastble.data.BleDevice;
import com.calbenor.R;
import com.calbenor.adapter.ScanAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * 蓝牙扫描显示的蓝牙列表
 */
public class BleScanShowFragment extends AAH_FabulousFragment {

    public static final String FLAG_DIALOG_CLOSED = "closed";       // 关闭弹窗标志
    public static final String FLAG_CONNECT_DEVICE = "connectDevice";       // 连接蓝牙标志
    private OnSelectDeviceListener onListener;      // 选择设备控制器
    public List<BleDevice> bleDeviceList;      // 蓝牙设备列表

    public static BleScanShowFragment newInstance(List<BleDevice> bleDeviceList) {
        BleScanShowFragment fragment = new BleScanShowFragment();
        Bundle args = new Bundle();
        // The cast requires the caller's list type to implement Serializable; otherwise it throws
        // here.
        args.putSerializable("data", (Serializable) bleDeviceList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 控建蓝牙选择事件
     */
    public interface OnSelectDeviceListener {

        /**
         * 选择蓝牙设备
         * @param bleDevice         蓝牙设备
         */
        void selectDeviceListener(BleDevice bleDevice);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_ble_scan_show, null);
        RelativeLayout rl_content = contentView.findViewById(R.id.rl_content);
        LinearLayout ll_buttons = contentView.findViewById(R.id.ll_buttons);
        ListView listView = contentView.findViewById(R.id.listView);
        ScanAdapter scanAdapter = new ScanAdapter(getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments bleDeviceList stays null, and an empty list leaves the adapter
            // without data.
            bleDeviceList = (List<BleDevice>) bundle.getSerializable("data");
            if (bleDeviceList.size() > 0) {
                scanAdapter.setDatas(bleDeviceList);
            }
        }
        listView.setAdapter(scanAdapter);
        listView.setOnItemClickListener(new ItemClick());
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFilter(FLAG_DIALOG_CLOSED);
            }
        });

        //params to set
        setAnimationDuration(500);
        setPeekHeight(550);
        // The host activity must implement Callbacks or this cast throws; the flag given to
        // closeFilter is what it receives.
        setCallbacks((Callbacks) getActivity()); // to get back result
        setViewgroupStatic(ll_buttons); // layout to stick at bottom on slide
        setViewMain(rl_content); // main bottomsheet view
        setMainContentView(contentView); // call at end before super
        super.setupDialog(dialog, style); //call super at last
    }

    /**
     * 设置选择设备监听
     * @param onListener    设备监听
     */
    public void selectDeviceListener(OnSelectDeviceListener onListener) {
        this.onListener = onListener;
    }

    /**
     * The row position indexes bleDeviceList directly, so the adapter must list devices in the
     * same order.
     */
    private class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
            closeFilter(FLAG_CONNECT_DEVICE);
            // onListener is called without a null check, so selectDeviceListener must run before
            // any row is tapped.
            onListener.selectDeviceListener(bleDeviceList.get(position));
        }
    }
}
