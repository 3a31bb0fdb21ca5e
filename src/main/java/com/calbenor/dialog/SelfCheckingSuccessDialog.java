/*
 * Runs a device self-check display. When the view is built, the first row is marked as checking
 * and command 50 is written to the BLE device. A failed write is retried up to three times while
 * no analysed data object exists. A reply whose second byte is 51, or a flags byte passed to
 * m2OnCharacteristicChanged, becomes a string of '0'/'1' characters with one character per row. A
 * 3-second timer then settles one row per tick in list order, showing a normal or abnormal icon
 * and moving the spinner down. position and exceptionCount are shared by initView, which resets
 * them, and the timer.
 */
package com.calbenor.dialog;

import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.R;
import com.calbenor.base.BaseDialogFragment;
import com.calbenor.ble.eb08_dt.BleCommunicate;
import com.calbenor.ble.eb08_dt.BleWriteNotifyListener;
import com.calbenor.ble.eb08_dt.D1PlusBleAnalyseBean;
import com.calbenor.utils.CmdUtils;
import com.calbenor.utils.DataUtils;
import com.calbenor.view.ProgressDrawable;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 文件描述：自检成功
 */
public class SelfCheckingSuccessDialog extends BaseDialogFragment implements BleWriteNotifyListener{

    /**
     * Rows copied in by setLists; they must be set before initView, since only there are their
     * statuses initialised and the adapter filled.
     */
    private List<SelfCheckingBean> lists;
    private BleDevice bleDevice;
    BleCommunicate bleCommunicate;
    private RecyclerView mRecyclerView;
    private SelfCheckingAdapter selfCheckingAdapter;
    /**
     * Counts failed writes of command 50 (0x32) and is never reset, so retries stop for good once
     * it reaches 3.
     */
    private int CMD_BLE_32_num = 0;
    private TextView mExceptionCuontTv;
    /**
     * Index of the next row the timer will settle; each tick adds one, and only initView sets it
     * back to 0.
     */
    private int position = 0;
    private boolean isM2Data = false;
    private int exceptionCount = 0;//异常数量
    /**
     * Parser state for notifications; created on the first notification if the constructor got
     * null, and while it is non-null failed writes are not retried.
     */
    private D1PlusBleAnalyseBean bleAnalyseBean;

    public SelfCheckingSuccessDialog(FragmentActivity context, D1PlusBleAnalyseBean bleAnalyseBean ,BleCommunicate bleCommunicate, BleDevice bleDevice) {
        super(context);
        this.bleDevice = bleDevice;
        this.bleAnalyseBean = bleAnalyseBean;
        this.bleCommunicate = bleCommunicate;
    }


    @Override
    public int bindLayout() {
        return R.layout.dialog_self_checking_success;
    }

    public void setLists(List<SelfCheckingBean> list) {
        this.lists = new ArrayList<>(list);
    }

    @Override
    public int bindTheme() {
        return R.style.photoDialogStyle;
    }

    @Override
    public void initView(BaseDialogFragment baseDialogFragment, View convertView) {
        mRecyclerView = convertView.findViewById(R.id.recycler_view);
        selfCheckingAdapter = new SelfCheckingAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(selfCheckingAdapter);
        mExceptionCuontTv = convertView.findViewById(R.id.exceptionCuontTv);
        mExceptionCuontTv.setVisibility(View.GONE);
        // Status 0 is waiting, 1 checking, 2 abnormal, 3 normal; only the first row starts as
        // checking.
        if (lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                if (i == 0) {
                    lists.get(i).status = 1;
                } else {
                    lists.get(i).status = 0;
                }
            }
            // The rows reach the adapter 50 ms later on the UI thread, so until then getData() is
            // empty.
            ThreadUtils.runOnUiThreadDelayed(() -> selfCheckingAdapter.setList(lists), 50);
        }
        convertView.findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Reset before the request is sent, so a repeated initView walks the rows and counts
        // exceptions from the top again.
        position = 0;
        exceptionCount = 0;
        // Sends the self-check request; the answer comes through onCharacteristicChanged and a
        // failed write through onWriteFailure.
        bleCommunicate.bleWrite(CmdUtils.cmdSum((byte) 50, null), bleDevice);
    }

    @Override
    public void setWindowStyle(Window window) {
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onCancel(BaseDialogFragment baseDialogFragment) {

    }

    @Override
    public void onDismiss(BaseDialogFragment baseDialogFragment) {

    }

    @Override
    public void onWriteFailure(BleException exception, int requestCmd) {
        // Only command 50 is retried. The counter grows on every failure, so failures seen at
        // counts 0, 1 and 2 each send a rewrite, and from the fourth failure on nothing is sent.
        if (requestCmd == 50) {
            if (bleAnalyseBean == null) {
                if (CMD_BLE_32_num < 3) {
                    bleCommunicate.bleWrite(CmdUtils.cmdSum((byte) 50, null), bleDevice);
                }
            }
            CMD_BLE_32_num ++;
        }
    }

    @Override
    public void onWriteSuccess(int requestCmd, int takeDataType, byte[] bytes) {

    }

    @Override
    public void onCharacteristicChanged(byte[] bytes) {
        if (bleAnalyseBean == null) {
            bleAnalyseBean = new D1PlusBleAnalyseBean();
        }
        // Packets the parser rejects are dropped before any row is touched.
        if (!bleAnalyseBean.resolvingBleData(bytes, bleAnalyseBean)) {
            return;
        }
        // Byte 3 of a command-51 reply holds one flag per row, most significant bit first.
        if ((bytes[1]) == 51) {
            String bits = Integer.toBinaryString(DataUtils.byteToInt(bytes[3]));
            StringBuilder builder = new StringBuilder();
            // Example: byte 3 = 0x05 gives "101"; with 6 rows three zeros are prepended to make
            // "000101", so rows 3 and 5 turn abnormal. If the bits outnumber the rows, nothing is
            // prepended.
            if (bits.length() != selfCheckingAdapter.getData().size()) {//用二进制赋值不全 自动补齐
                for (int i = 0; i < selfCheckingAdapter.getData().size() - bits.length(); i++) {
                    builder.append("0");
                }
            }
            builder.append(bits);
            startConnectToBleDisposable(builder.toString().toCharArray());
        }
    }

    @Override
    public void onStartConnect() {

    }

    @Override
    public void onConnectFail() {

    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int i) {

    }

    @Override
    public void onDisConnected() {

    }

    /**
     * Takes a bare flags byte and maps selected bits to rows, least significant bit first.
     */
    public void m2OnCharacteristicChanged(byte flags){
        isM2Data = true;
        String bits = Integer.toBinaryString(DataUtils.byteToInt(flags));
        StringBuilder builder = new StringBuilder();
        // Pads to 8 characters, so 0x03 becomes "00000011".
        if (bits.length() != 8) {//用二进制赋值不全 自动补齐
            for (int i = 0; i < 8 - bits.length(); i++) {
                builder.append("0");
            }
        }
        builder.append(bits);
        // Drops bits 7 and 6, then the character now at index 1 (bit 4), leaving bits 5,3,2,1,0.
        // Reversing puts bit 0 first: "00000011" becomes "000011", then "00011", then "11000", so
        // rows 0 and 1 turn abnormal.
        builder.delete(0, 2);
        builder.delete(1, 2);
        builder.reverse();
        startConnectToBleDisposable(builder.toString().toCharArray());
    }


    /**
     * Handle of the running row timer, or null when none runs.
     */
    private Disposable disposable;
    public void startConnectToBleDisposable(char[] value) {
        // An earlier timer is cancelled so two never advance position together. position is not
        // reset here, so a new call continues from the current row.
        stopConnectToBleDisposable();
        // The first tick comes 3 seconds after the call. Ticks are observed on the main thread
        // because they change adapter data and the RecyclerView.
        disposable = Flowable.interval(3000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureBuffer()
            .doOnNext(aLong -> {
                if (position < selfCheckingAdapter.getData().size()) {
                    // '1' marks a failed check and raises exceptionCount; any other character
                    // counts as normal.
                    if (value[position] == '1') {//异常
                        selfCheckingAdapter.getData().get(position).status = 2;
                        exceptionCount ++;
                    } else {
                        selfCheckingAdapter.getData().get(position).status = 3;
                    }
                    // The following row, if any, takes over the spinner.
                    if (position + 1 < selfCheckingAdapter.getData().size()) {
                        selfCheckingAdapter.getData().get(position+1).status = 1;
                    }
                    selfCheckingAdapter.notifyDataSetChanged();
                    // After the sixth row settles, the list scrolls toward its end so later rows
                    // come into view.
                    if (position == 5) {
                        mRecyclerView.smoothScrollToPosition(selfCheckingAdapter.getData().size()+1);
                    }
                } else {
                    // Once all rows are settled the timer cancels itself; position is still
                    // advanced on this tick.
                    stopConnectToBleDisposable();
                }
                position+=1;
            })
            .doFinally(new Action() {
                @Override
                public void run() throws Exception {
                }
            })
            .subscribe();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the timer so no tick changes rows after the dialog is gone.
        stopConnectToBleDisposable();
        super.onDismiss(dialog);
    }
    private void stopConnectToBleDisposable() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    /**
     * Binds one row per SelfCheckingBean, choosing which views show from its status.
     */
    public static class SelfCheckingAdapter extends BaseQuickAdapter<SelfCheckingBean, BaseViewHolder> {

        public SelfCheckingAdapter(List<SelfCheckingBean> list) {
            super(R.layout.item_dialog_self_checking, list);
        }

        public SelfCheckingAdapter() {
            this(new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder holder, SelfCheckingBean selfCheckingBean) {
            holder.setText(R.id.name, selfCheckingBean.name);
            TextView abnormal = holder.getView(R.id.abnormal);
            ImageView img = holder.getView(R.id.img);
            ImageView loading = holder.getView(R.id.loading);
            // Rows are recycled, so the abnormal label is hidden first and shown again only for
            // status 2.
            abnormal.setVisibility(View.GONE);
            if (selfCheckingBean.status == 0) {
                loading.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
            } else if (selfCheckingBean.status == 1) {
                img.setVisibility(View.GONE);
                // Each bind with status 1 creates and starts a new spinner drawable before the
                // loading view is shown.
                ProgressDrawable progressDrawable = new ProgressDrawable(ContextCompat.getColor(getContext(), R.color.main_color_3A9CF5));
                loading.setImageDrawable(progressDrawable);
                progressDrawable.start();
                loading.setVisibility(View.VISIBLE);
            } else if (selfCheckingBean.status == 2) {
                abnormal.setVisibility(View.VISIBLE);

                img.setImageResource(R.drawable.icon_abnormal);
                img.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }else if (selfCheckingBean.status == 3) {

                img.setImageResource(R.drawable.icon_zhengchang);
                img.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row model; any status outside 0 to 3 leaves the icon and spinner as the recycled row had
     * them.
     */
    public static class SelfCheckingBean {
        public String name;
        public int status;
    }




}
