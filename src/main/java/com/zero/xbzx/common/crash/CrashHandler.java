/*
 * Replaces the thread default uncaught-exception handler with a singleton. On a crash it shows a
 * toast from a helper thread and records at most one report per minute. The report goes to the
 * log; when logging is enabled it is also written to external storage, and when mock mode is on
 * that file is uploaded and deleted on success. It then finishes every tracked activity, waits 1.5
 * s and calls System.exit(0). install must run before crashes are to be caught. The saved previous
 * handler is only reached if that wait is interrupted, because exit ends the process first.
 */
package com.zero.xbzx.common.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.app.AppServiceApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.common.util.ApkVerifier;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 捕捉程序异常退出
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {


    /**
     * Computed once at class load as <external storage>/XBZX/crash.
     */
    private static final String logDirectory = buildLogDirectory();
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    private void registerHandler(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void install(Context context) {
        CrashHandler.getInstance().registerHandler(context.getApplicationContext());
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handleCrash(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private void handleCrash(Throwable throwable) {
        // Toast needs a Looper thread, so it is shown from a new thread that prepares its own
        // Looper. The 1.5 s sleep before exit gives it time to appear.
        new Thread(() -> showCrashToast()).start();
        long time = System.currentTimeMillis();
        SharedPrefsHelper helper = SharedPrefsHelper.getInstance("Settings");
        // The last crash time is kept in preferences, so the throttle also spans process restarts.
        // Example: last crash at t, new crash at t+30000 ms gives 30000 ≤ 60000, so no report is
        // written. abs also skips a stored time up to a minute in the future.
        if (Math.abs(time - helper.getLong("app_crash_last", 0L)) > DateUtils.MINUTE_IN_MILLIS) {//一分钟内只记录一次异常
            helper.putLong("app_crash_last", time);
            // The 14-digit stamp serves both as the report's Time line and as the file name.
            String data = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(time);
            StringBuilder builder = buildReport(data, throwable);
            Logger.error("AppCrashCatcher", builder.toString());
            String path = null;
            if (AppConfig.isLogEnabled()) {
                Logger.print("crash", builder);
                path = saveReport(data, builder);
            }
            // Upload needs a saved file path, which in turn needs logging enabled and mounted
            // storage.
            if (AppConfig.isMockEnabled() && !TextUtils.isEmpty(path)) {
                uploadLog(path, builder);
            }
        }
        //程序异常退出，执行任务并延时退出程序
        try {
            ActivityStack.getInstance().finishAll();
            Thread.sleep(1500L);
            System.exit(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void showCrashToast() {
        Looper.prepare();
        Context context = AppInstance.getInstance().getContext();
        Toast.makeText(context, "程序异常退出了！", Toast.LENGTH_LONG).show();
        Looper.loop();
    }

    @SuppressLint("CheckResult")
    private void uploadLog(final String path, final StringBuilder builder) {
        // The request runs on the io scheduler, off the crashing thread. It has only the time
        // before System.exit to finish.
        RetrofitHelper.create(AppServiceApi.class).uploadCrashLog(System.getProperty("xbzx.crashUrl", "https://api.gateway.example/console/error"), "YOUR_CRASH_LOG_KEY", builder.toString())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> onUploadSuccess(path, o), e -> onUploadFailure(e));
    }


    private static void onUploadSuccess(final String path, Object data) throws Exception {
        Logger.debug("AppCrashCatcher", "upload crash log success===========");
        if (!TextUtils.isEmpty(path)) {
            // The file is removed only after a successful upload; after a failure it stays on
            // disk.
            ApkVerifier.delete(new File(path));
        }
    }

    private static void onUploadFailure(Throwable throwable) throws Exception {
        Logger.debug("AppCrashCatcher", "upload crash log failed===========");
    }

    private StringBuilder buildReport(String date, Throwable throwable) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format(Locale.getDefault(), "Time=%s\nVersionName=%s\nVersionCode=%d\nManufacturer=%s\nModel=%s\nVersionOS=%s\n", date,
                AppConfig.getVersionName(),
                AppConfig.getVersionCode(),
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE));
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // When a cause exists, only the cause's trace, with its own chain, is written; the outer
        // throwable's message and frames are left out.
        Throwable cause = throwable.getCause() != null ? throwable.getCause() : throwable;
        if (cause != null) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        String result = writer.toString();
        builder.append(result);
        return builder;
    }

    private String saveReport(String date, StringBuilder builder) {
        try {
            String fileName = date + ".txt";
            // Without mounted external storage, or if the directory cannot be made, null is
            // returned and no upload follows.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File root = new File(logDirectory);
                if (root.exists() || root.mkdirs()) {
                    File file = new File(root, fileName);
                    // The boolean result is ignored; FileOutputStream creates or truncates the
                    // file either way.
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    // getBytes uses the platform default charset.
                    fos.write(builder.toString().getBytes());
                    fos.flush();
                    fos.close();
                    return file.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String buildLogDirectory() {
        return String.format("%s%s%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, "XBZX", File.separator, "crash");
    }
}
