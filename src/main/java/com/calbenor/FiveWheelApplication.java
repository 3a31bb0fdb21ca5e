/*
 * Sets up process-wide services when the app starts and keeps language and crash reporting in
 * place for the life of the process. The static block registers refresh header and footer
 * factories before any instance exists. attachBaseContext then wraps the base context for
 * language. onCreate stores the application context for getContext and configures BLE, xUtils,
 * scroll view options, logging, the crash handler, the per-activity language check and the
 * downloader, in that order. The crash handler puts each report on the clipboard, in the log and
 * in a file under getRootFile, then hands off to the handler it replaced. Any configuration change
 * kills the process.
 */
package com.calbenor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.calbenor.utils.language.Consts;
import com.calbenor.utils.language.MultiLanguageUtil;
import com.calbenor.utils.language.SPUtils;
import com.calbenor.view.DiscreteScrollViewOptions;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.header.WaveSwipeHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.x;

/*
状态提供
对外接口
 */
public class FiveWheelApplication extends Application {
    /**
     * Set in onCreate, so getContext returns null to any caller that runs earlier, including code
     * reached from attachBaseContext.
     */
    private static Context mContext;

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new WaveSwipeHeader(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Applied to the layout each time a footer is built, so that layout gets this
                // colour pair before the BallPulseFooter is attached.
                layout.setPrimaryColorsId(R.color.color_FD5240, android.R.color.white);
                return new BallPulseFooter(context);
            }
        });
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getContext is non-null for everything that runs after this line.
        mContext = getApplicationContext();
        //蓝牙启动
        initBle();
        x.Ext.init(this);

        DiscreteScrollViewOptions.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());

         // Installed after BLE and library setup, so a crash thrown inside those earlier calls
         // reaches the previous default handler without a report.
         getCollapseInfo();

        // From here on, every activity created in the process passes through the language check in
        // callbacks.
        registerActivityLifecycleCallbacks(callbacks);

        FileDownloaderInit();

    }

    Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Both values come from saved preferences; if either one is empty, the activity is
            // left unchanged.
            String language = SPUtils.getLanguageString(getApplicationContext(), Consts.LOCALE_LANGUAGE);
            String country = SPUtils.getLanguageString(getApplicationContext(), Consts.LOCALE_COUNTRY);
            if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
                // Switches only when the activity's current setting differs, so an activity that
                // already matches is not changed again.
                if (!MultiLanguageUtil.isSameWithSetting(activity)) {
                    MultiLanguageUtil.changeAppLanguage(activity, new Locale(language, country), false);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * 蓝牙初始化配置
     */
    private void initBle() {
        // init binds the singleton to the application first. The chained settings then give it up
        // to 5 reconnect attempts 5000 ms apart, writes split into 20-byte packets, a 15000 ms
        // connect timeout and a 5000 ms timeout per operation.
        BleManager.getInstance().init(this);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(5, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(15000)
                .setOperateTimeout(5000);

        //扫描规则
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(6000) // 扫描超时时间
                .build();
        // Every scan started later through BleManager, such as the one in MainActivity, stops
        // after 6000 ms under this rule.
        BleManager.getInstance().initScanRule(scanRuleConfig);

    }

    /**
     * Replaces the default handler for uncaught exceptions on every thread in the process. The
     * report is written first, then the previous handler runs and ends the process.
     */
    private void getCollapseInfo() {
        // Captured before it is replaced, so the finally block can still pass the crash on; if it
        // is null, nothing runs after the report.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                String error="";
                final long currentTimeMillis = System.currentTimeMillis();
                @SuppressLint("SimpleDateFormat") final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // The report is this timestamp followed by a colon, then the message on its own
                // line, then the full stack trace; StringBuilder appends a null message as the
                // text null.
                final String timeString = dateFormat.format(new Date(currentTimeMillis));
                // 使用StringBuilder
                StringBuilder stringBuilder = new StringBuilder(timeString).append(":\n")
                        .append(e.getMessage()).append("\n");
                // 输出异常信息
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                stringBuilder.append(stringWriter.toString());
                error=stringBuilder.toString();
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(null, error);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);

                //copyContent是下面的方法
                Log.e("CollapseInfo：--",error);
                // copyContent puts the same text on the clipboard again; its early return for
                // empty text cannot trigger here because the timestamp is always present.
                copyContent(error);
                // The report location depends on the storage state at crash time: external app
                // storage when it is mounted, otherwise internal storage.
                File rootDir = getRootFile(FiveWheelApplication.this);
                Log.e("CollapseInfoFile:--",rootDir.toString());
                File errorFile = new File(rootDir, "ErrorText.txt");
                BufferedWriter bufferedWriter = null;
                try {
                    // The true flag opens the file for appending, so ErrorText.txt collects every
                    // crash, each followed by CRLF, instead of keeping only the latest.
                    bufferedWriter = new BufferedWriter(new FileWriter(errorFile, true));
                    bufferedWriter.write(error + "\r\n");
                    bufferedWriter.flush();
                } catch (FileNotFoundException operationLogFilenotexit) {
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.close();
                        } catch (IOException operationlogclose) {
                        }
                    }
                } catch (IOException operationLogIO) {
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.close();
                        } catch (IOException operationlogclose) {
                        }
                    }
                    // Returning here still runs the finally block, so the previous handler is
                    // called even when writing the file fails.
                    return;
                } finally {
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.close();
                        } catch (IOException operationlogclose) {
                        }
                    }
                    // Reached on success, after either caught exception and after the return
                    // above, since every path goes through finally.
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, e);
                    }
                }
            }
        });
    }

    public void copyContent(String content) {
        // TextUtils.isEmpty treats null and empty text alike, so neither touches the clipboard.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(null, content);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    public static File getRootFile(Application appContext) {
        // Example: with external storage mounted, the app-specific external files directory is
        // returned; in any other state, such as unmounted or removed, the internal files directory
        // is used.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                appContext.getExternalFilesDir("") : appContext.getFilesDir();
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the application's resources use the context returned by
        // MultiLanguageUtil from the start.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // super runs first, so registered component callbacks still receive the new configuration
        // before the process is killed.
        super.onConfigurationChanged(newConfig);
        // 配置变化时直接杀死进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void FileDownloaderInit(){
        // setupOnApplicationOnCreate collects the settings and commit applies them. Every download
        // then uses URL connections that give up after 15000 ms trying to connect, or after 15000
        // ms without data.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();
    }
}
