/*
 * Connects to one BLE device whose MAC arrives in the "deviceMac" intent extra, subscribes to
 * notifications on a fixed characteristic, and lets the user send either a fixed hex frame or
 * typed hex to a second characteristic of the same service. Each notification is formatted as hex,
 * appended to arrayList and flagged through hasData. A Handler task that reposts itself every
 * delay milliseconds hands that list to the adapter, while replies whose code byte is outside a
 * small set are also shown in tv_data. bleDevice stays null until the connection succeeds, and the
 * send button skips writing until then. Static helpers compute a Modbus CRC-16 as hex text.
 */
package com.calbenor.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.base.FatherAdapter;
import com.calbenor.base.SuperViewHolder;
import com.calbenor.utils.HexUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

/**
 *  内控发送测试页面
 */
public class InteriorBleTest extends FatherActivity implements View.OnClickListener {

    private String mac;
    private TextView errorInfo;
    private TextView connect;
    private TextView tv_data;
    /**
     * Set only in onConnectSuccess; the send button checks it for null before writing.
     */
    private BleDevice bleDevice;
    /**
     * Set by each notification and never cleared, so once one frame has arrived every timer tick
     * refreshes the adapter.
     */
    private boolean hasData;
    private InteriorBleTestAdapter mAdapter;
    private Handler handler;
    /**
     * Kept so onDestroy can remove this exact self-reposting runnable from the handler queue.
     */
    private Runnable task;
    private ListView listView;
    /**
     * Grows by one hex string per notification and is never trimmed; the timer task passes it to
     * the adapter.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    private EditText et;
    /**
     * Period in milliseconds of the list refresh task, used both for the first post and for every
     * repost.
     */
    private int delay = 200;
    /**
     * 0 after the hex button and 1 after the code button, with the input hint changed to match.
     */
    private int mode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interior_ble_test;
    }

    @Override
    protected void initValues() {
        // Created without a looper argument, so it binds to the looper of the thread calling
        // initValues.
        handler = new Handler();
        listView = findViewById(R.id.listView);
        mAdapter =new InteriorBleTestAdapter(this);
        listView.setAdapter(mAdapter);
        mac = getIntent().getStringExtra("deviceMac");
        // Connection and the refresh task run independently; the task just finds hasData false
        // until the first notification arrives.
        bleConnect(mac);
        startTask();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        findViewById(R.id.bt_hex).setOnClickListener(this);
        findViewById(R.id.bt_code).setOnClickListener(this);
        findViewById(R.id.bt_send).setOnClickListener(this);
        et = findViewById(R.id.et);
    }

    @Override
    protected void initView() {
        errorInfo = findViewById(R.id.error_info);
        connect = findViewById(R.id.connect);
        tv_data = findViewById(R.id.tv_data);
    }

    /**
     * Drives the connect and errorInfo labels from FastBle's connection callbacks; on success it
     * stores the device and subscribes to notifications, the only place getBleNotify is started.
     */
    private void bleConnect(String mac) {
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                connect.setText(R.string.connecting);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                errorInfo.setText("Error:" + "ConnectFail");
                connect.setText(R.string.not_fail);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The parameter shadows the field, hence the qualified name; the field must be set
                // before the send button will write.
                InteriorBleTest.this.bleDevice = bleDevice;
                connect.setText(R.string.connect);
                //开启接收通知
                getBleNotify(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A failed connect and a later disconnect show the same labels, and bleDevice
                // keeps its old value after a disconnect.
                errorInfo.setText("Error:" + "DisConnected");
                connect.setText(R.string.not_fail);
            }
        });



    }

    /**
     * Every changed value goes through onCharacteristicChanged, which only records the frame and
     * may update tv_data; the list view itself is refreshed later by the timer task.
     */
    public void getBleNotify(BleDevice bleDevice) {
        BleManager.getInstance().notify(
                bleDevice,
                "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb",
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        errorInfo.setText("Error:" + "NotifyFailure_" + "BleException:" + exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        String str = HexUtil.formatHexString(data);
                        arrayList.add(str);
                        hasData=true;
                        // Takes hex characters 8 and 9, i.e. the fifth byte if formatting gives
                        // two characters per byte. A frame shorter than five bytes has no code.
                        String cmd=str.length()<10?"":str.substring(8,10);
                        Logger.d(str+"---"+cmd);
                        // Frames with one of these seven code values are only logged and listed;
                        // any other code, including the empty code of a short frame, replaces the
                        // tv_data text. equals is case-sensitive, so "2A" matches only if the
                        // formatter emits uppercase hex.
                        if(cmd.equals("20")||cmd.equals("21")||cmd.equals("24")||cmd.equals("25")||cmd.equals("28")||cmd.equals("29")||cmd.equals("2A")){

                        }else {
                            tv_data.setText("当前指令下发后的返回值：" + str);

                        }
                    }
                });
    }
    /**
     * The runnable reposts itself after each run, so it keeps firing every delay ms (200 by
     * default) until onDestroy removes it; it is stored in task because removeCallbacks needs the
     * same instance.
     */
    private void startTask() {
        handler.postDelayed(task = new Runnable() {
            @Override
            public void run() {
                // Until a notification sets hasData, ticks only reschedule themselves.
                if (hasData && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();

                    mAdapter.setDatas(arrayList);
                }
                handler.postDelayed(this, delay);
            }
        }, delay);
    }

    @Override
    protected void doOperate() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the self-reposting task would keep running after the activity is destroyed.
        handler.removeCallbacks(task);
        // Disconnects every device held by BleManager, not only the one opened on this screen.
        BleManager.getInstance().disconnectAllDevice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_hex: {
                mode = 0;
                et.setHint("请输入hex");
                // Sends a fixed frame as soon as hex mode is chosen, independent of the text
                // field.
                bleWrite(HexUtil.hexStringToBytes("d60dfc00000000000000000009"), bleDevice);
            }
            break;

            case R.id.bt_code: {
                mode = 1;
                et.setHint("请输入code");
            }
            break;

            case R.id.bt_send: {
                if(bleDevice!=null) {
                    // Empty input sends nothing; otherwise the text is always passed to
                    // hexStringToBytes, whichever mode is set.
                    if(!TextUtils.isEmpty(et.getText().toString())){
                        bleWrite(HexUtil.hexStringToBytes(et.getText().toString()), bleDevice);

                    }
                }
            }
            break;

        }
    }

    /**
     * Writes to the fff2 characteristic of the same service used for notifications; this callback
     * only logs the written bytes or reports failure, and incoming data is handled by
     * getBleNotify.
     */
    public void bleWrite(byte[] data, BleDevice bleDevice) {
        BleManager.getInstance().write(
                bleDevice,
                "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff2-0000-1000-8000-00805f9b34fb",
                data,
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d("--onWriteSuccess--" + HexUtil.formatHexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // Uses the same NotifyFailure_ prefix as notification errors, so errorInfo
                        // does not tell the two apart.
                        errorInfo.setText("Error:" + "NotifyFailure_" + "BleException:" + exception);
                    }
                });
    }

    /**
     * CRC校验示例
     */
    private void test() {
        //带空格
        System.out.println(getCRC("01 03 01 48 00 0c"));
    }

    /**
     * Modbus_CRC校验(+空格)
     * 11 03 00 01 00 02
     */
    public static String getCRC(String str){
        // Spaces are removed first, so "01 03" and "0103" give the same result.
        str=str.replace(" ","");
        int len = str.length();
        // An odd digit count cannot form whole bytes and yields "0000", a string without the usual
        // space; "123" is one such input.
        if(len % 2 !=0){
            return "0000";
        }
        len = len / 2;
        byte[] bytes = new byte[len];
        for(int i = 0;i<len;i++){
            String s = str.substring(i*2,(i+1)*2);
            // Integer.valueOf throws NumberFormatException for a non-hex pair; values up to 0xFF
            // are narrowed to a signed byte, which the byte overload masks back with & 0xff.
            int value = Integer.valueOf(s,16);
            byte byteValue = (byte)value;
            bytes[i] = byteValue;
        }
        return getCRC(bytes);
    }
    /**
     * Modbus CRC-16: start at 0xFFFF, XOR each byte into the low bits, then shift right eight
     * times, XORing the reflected polynomial 0xA001 whenever the bit shifted out is 1.
     */
    public static String getCRC(byte[]bytes){
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        for(int i=0;i<bytes.length;i++){
            CRC ^= (bytes[i] & 0xff);
            for(int j=0;j<8;j++){
                if((CRC & 0x00000001) != 0){
                    CRC =(CRC >>1) ^ POLYNOMIAL;
                }
                else{
                    CRC >>=1;
                }
            }}
        // toHexString drops leading zeros; a CRC of 0x3A1 gives "3A1", which the padding below
        // turns into "03A1".
        String result = Integer.toHexString(CRC).toUpperCase();
        if(result.length() !=4){
            StringBuffer sb = new StringBuffer("0000");
            result = sb.replace((4-result.length()),4,result).toString();
        }
        // Returns the low byte first, the order Modbus transmits it: "03A1" becomes "A1 03".
        return result.substring(2,4)+" "+result.substring(0,2);
    }

    /**
     * 下面是统计crc的算法过程，直接传byte
     */
    public static void byteTest(){
        byte[] bytes = new byte[]{1, 3, 1, 72, 0, 12};
        System.out.println(getCRC2(bytes));
    }
    /**
     * Same CRC loop as getCRC(byte[]); testing the masked bit for == 1 is equivalent to != 0. Only
     * the letter case and the way the bytes are reordered differ.
     */
    public static String getCRC2(byte[] bytes){
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        for(i=0;i<bytes.length;i++){
            CRC ^= (bytes[i] & 0xff);
            for(j=0;j<8;j++){
                if((CRC & 0x00000001) == 1){
                    CRC =(CRC >>1) ^ POLYNOMIAL;
                }
                else{
                    CRC >>=1;
                }
            }}

        // 高低字节交换
        int CRC1 = (0x00ff & CRC) << 8;
        int CRC2 = 0x0000 | CRC1 ;
        int CRC3 = (0xff00 & CRC) >> 8 ;
        // For CRC 0x1234: CRC1 is 0x3400, CRC3 is 0x12 and CRCF is 0x3412, printed as "34 12", the
        // same byte order getCRC returns.
        int CRCF = CRC3 | CRC2 ;
        // Output is lowercase and padded to four digits.
        String result = String.format("%04x", CRCF);
        return result.substring(0,2)+" "+result.substring(2,4);
    }

    /**
     * Shows each stored hex string in one item_interior_ble row; the row and its text view get
     * empty click listeners.
     */
    public class InteriorBleTestAdapter extends FatherAdapter<String> {


        public InteriorBleTestAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView; a fresh view gets a ViewHolder, which setUi then reads back
            // through getTag, so the holder has to end up as the view's tag or setUi receives
            // null.
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_interior_ble, parent, false);
                new ViewHolder(view);
            }
            setUi((ViewHolder) view.getTag(), getItem(position));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return view;
        }

        private void setUi(ViewHolder holder, String bean) {
            holder.tv.setText(bean);
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }


        public class ViewHolder extends SuperViewHolder {
            public TextView tv;

            public ViewHolder(View view) {
                super(view);
                tv = view.findViewById(R.id.tv);
            }
        }
    }
}
