/*
 * Checks the server for a newer device firmware, downloads it and flashes it to a Bluetooth device
 * over Nordic DFU. doOperate calls requestOta, which compares the server's versionName with the
 * "maxVersions" extra. When they differ it shows the upgrade row and stores downLink. Tapping
 * ll_ota downloads the file with FileDownloader, and blockComplete passes its path to DfuUtils
 * along with the "mac" and "name" extras. isUpgrade is shared by all these steps: it blocks every
 * tap while a download or flash runs, and the listeners clear it on failure. onDestroy unregisters
 * the DFU listener.
 */
package com.calbenor.activity;

import android.app.NotificationManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.data.BleDevice;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.ble.dfu.DfuUtils;
import com.calbenor.network.Api;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.orhanobut.logger.Logger;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class DfuOtaActivity extends FatherActivity implements View.OnClickListener {
    /**
     * Set true when a download starts. While true, onClick ignores every tap, including back. It
     * is reset on download failure, DFU abort or DFU error, but not on success, because the
     * activity finishes then.
     */
    public   boolean isUpgrade;
    int versions;
    String maxVersions;
    public  BleDevice bleDevice;
    /**
     * The same instance is passed to DfuUtils both when the update starts and in dispose. Only
     * progress and the three outcome callbacks do any work.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {


        @Override
        public void onDeviceConnecting(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            Logger.e("FDU_OTA：进度" + percent);
            // The hint is made visible and overwritten on each callback. For example, percent 42
            // shows "Progress：42".
            findViewById(R.id.tv_upgrade_hint).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_upgrade_hint)).setText("Progress：" + percent);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            Logger.e("FDU_OTA：固件升级成功");
            ToastUtils.showShort("UpgradeSucceed");
            // finish() runs before the notification clear. The posted Runnable still runs
            // afterwards, because it uses only the system NotificationManager.
            finish();

            // new Handler() binds to the calling thread's Looper. The DFU service's notification,
            // found by the library's NOTIFICATION_ID, is cancelled 200 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);///清除升级提示
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // Clearing the flag re-enables taps, so ll_ota can start the same downLink again.
            isUpgrade = false;
            ToastUtils.showShort("UpgradeAborted");
            Logger.e("FDU_OTA：升级流产，失败");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);///清除升级提示
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            Logger.e("otadev：升级错误" + message + "--errorType:" + errorType);
            // Same reset and delayed notification clear as an abort, so a failed flash can be
            // retried from this screen.
            isUpgrade = false;
            ToastUtils.showShort("UpgradeError");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);///清除升级提示
        }
    };

    /**
     * Registers mDfuProgressListener, then starts the update. The target is the device address and
     * name from the "mac" and "name" extras, and the file is the downloaded one.
     */
    private void DfuLoad(String filePath) {
        DfuUtils.getInstance().setmDfuProgressListener(this, mDfuProgressListener);
        DfuUtils.getInstance().startUpdate(this, getIntent().getStringExtra("mac"), getIntent().getStringExtra("name"), filePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener whenever the activity is destroyed, whether the update
        // finished, failed or never started.
        OutDfuLoad();
    }

    private void OutDfuLoad() {
        DfuUtils.getInstance().dispose(this, mDfuProgressListener);
    }

    @Override
    protected void initValues() {
        setSystemStatusBarColor(R.color.color_FFFFFF, true);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv5).setOnClickListener(this);
        findViewById(R.id.tv6).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_ota).setOnClickListener(this);


        // versions falls back to -1 when the extra is absent. maxVersions is the string displayed
        // in tv_versions and later compared with the server's versionName.
        versions = getIntent().getIntExtra("versions", -1);
        maxVersions = getIntent().getStringExtra("maxVersions");

        ((TextView) findViewById(R.id.tv_versions)).setText(maxVersions);///版本


        // For names containing "ES12", the ll, ll_1 and controller-version rows are hidden. The
        // controller text is still filled in, even though its row is gone.
        if (getIntent().getStringExtra("name").contains("ES12")) {
            findViewById(R.id.ll).setVisibility(View.GONE);
            findViewById(R.id.ll_1).setVisibility(View.GONE);

            findViewById(R.id.ll_controller_version).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_controller_version)).setText(maxVersions);
        }
    }

    /**
     * Stays null until requestOta finds a differing server version. Until then, tapping ll_ota
     * does nothing.
     */
    String downLink;

    @Override
    public void onClick(View view) {
        if (isUpgrade) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv5:
                break;
            case R.id.tv6:
                break;
            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_ota:

                // TextUtils.isEmpty covers both null and "", so a tap before the server reply
                // arrives is ignored.
                if (!TextUtils.isEmpty(downLink)) {
                    isUpgrade = true;
                    ((TextView) findViewById(R.id.tv_upgrade_hint)).setText("in preparation...");
                    // Backslashes are stripped before downloading. For example, a\/b.zip becomes
                    // a/b.zip.
                    start_single(removeSlashes(downLink));
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dfu_ota;
    }

    String TAG = "downLoaderTask";
    /**
     * The id returned by start(). pause_single and delete_single address the task by it, and it
     * stays 0 before the first download.
     */
    public int singleTaskId = 0;
    String apkUrl = "http://cdn.llsapp.com/android/LLS-v4.0-595-20160908-143200.apk";
    String singleFileSaveName = "ota";///文件名称
    BaseDownloadTask singleTask;
    public String mSinglePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "ota_save" + File.separator + singleFileSaveName;
    public String mSaveFolder = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "ota_save";

    public void start_single(String pathName) {
        Log.d(TAG, "链接内容：" + pathName);
        // setPath(..., true) treats mSinglePath as a directory. Progress callbacks are capped at
        // 300, and speed is recalculated at most every 400 ms.
        singleTask = FileDownloader.getImpl().create(pathName)
                .setPath(mSinglePath, true)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The percent is a double ratio, e.g. 512 of 2048 bytes logs 0.25. A
                        // totalBytes of 0 only affects this log text.
                        Log.d(TAG, "pending taskId:" + task.getId() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "progress taskId:" + task.getId() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes + ",speed:" + task.getSpeed());
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        Log.d(TAG, "blockComplete taskId:" + task.getId() + ",filePath:" + task.getPath() + ",fileName:" + task.getFilename() + ",speed:" + task.getSpeed() + ",isReuse:" + task.reuse());
                        // This is the only place the download hands off to DFU. The full path is
                        // the folder plus the file name chosen by the downloader.
                        DfuLoad(mSinglePath + "/" + task.getFilename());
                        Log.d(TAG, "路径：" + mSinglePath + "--保存的文件夹：" + mSaveFolder + "--路径+下载名称" + mSinglePath + "/" + task.getFilename());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d(TAG, "completed taskId:" + task.getId() + ",isReuse:" + task.reuse());
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "paused taskId:" + task.getId() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.d(TAG, "error taskId:" + task.getId() + ",e:" + e.getLocalizedMessage());
                        // A download failure resets the guard and replaces the "in preparation..."
                        // hint, so the user can tap again.
                        isUpgrade = false;
                        ((TextView) findViewById(R.id.tv_upgrade_hint)).setText("Download failed");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.d(TAG, "warn taskId:" + task.getId());
                    }
                });
        // Starting the task returns its id, which is kept for later pause or clear calls.
        singleTaskId = singleTask.start();
    }


    public void pause_single() {
        Log.d("otadev", "pause_single task:" + singleTaskId);
        FileDownloader.getImpl().pause(singleTaskId);
    }

    public void delete_single() {
        // clear() drops the downloader's stored record for the task. Then the file at mSinglePath
        // and its temporary-download counterpart are deleted.
        boolean deleteDataBase = FileDownloader.getImpl().clear(singleTaskId, mSaveFolder);
        File deleteFile = new File(mSinglePath);
        boolean delate = false;
        if (deleteFile.exists()) {
            delate = deleteFile.delete();
        }
        Log.d("otadev", "delete_single file,deleteDataBase:" + deleteDataBase + ",mSinglePath:" + mSinglePath + ",delate:" + delate);

        File tempFile = new File(FileDownloadUtils.getTempPath(mSinglePath));
        tempFile.delete();
    }


    @Override
    protected void doOperate() {
        // The version check runs as the screen's first operation. The ll_ota tap has no effect
        // until it stores downLink.
        requestOta();
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public static String removeSlashes(String str) {
        // Removes every backslash and keeps all other characters. For example, x\\y\/z becomes
        // xy/z.
        return str.replace("\\", "");
    }

    private void requestOta() {
        // The request always sends the fixed "S1-02" as computerModel, whichever device opened
        // this screen.
        RequestParams params = HttpParamsUtils.getX3Params(Api.getFirmwareVersion());
        params.addBodyParameter("computerModel", "S1-02");

        x.http().get(params, new XCallBack() {
            @Override
            public void onAfterSuccessOk(JSONObject jsonObject) {
                // Reads data.softUpdate from the response. The comparison with maxVersions is an
                // exact string match, so "1.0" and "1.0.0" count as different.
                JSONObject softUpdate = jsonObject.getJSONObject("data").getJSONObject("softUpdate");
                String versionName = softUpdate.getString("versionName");
                if (maxVersions.equals(versionName)) {//最新版本
                    ((TextView) findViewById(R.id.tv_versions_hint)).setText(getResources().getString(R.string.latest_version));
                    findViewById(R.id.rl).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(R.id.tv_versions_hint)).setText(getResources().getString(R.string.text2));
                    findViewById(R.id.rl).setVisibility(View.VISIBLE);
                    // downLink is saved only in the differing branch. When the versions match, the
                    // rl container is hidden and no download can start.
                    downLink = softUpdate.getString("downLink");
                }
            }

            @Override
            public void onAfterSuccessErr(JSONObject jsonObject, String msg) {

            }

            @Override
            public void onAfterFinished() {

            }
        });

    }

}
