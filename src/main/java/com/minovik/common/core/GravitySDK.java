/*
 * Startup hooks for the host Application, meant to be called in two steps. onAttachBaseContext
 * hands the context, debug flag, build type and flavor to GlobalConfig and starts NTP time setup.
 * onCreate sets the application context again, sets up XLog and registers the ActivityContext
 * singleton for process and activity lifecycle events. initXLog reads GlobalConfig.DEBUG to choose
 * its printer, so the debug flag is expected to be handed over in onAttachBaseContext before
 * onCreate runs.
 */
package com.minovik.common.core;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.minovik.common.core.utils.GlobalConfig;
import com.minovik.common.core.utils.TrueTimeHelper;
import com.minovik.common.core.utils.activitycontext.ActivityContext;

import java.io.File;

public class GravitySDK {

    // 日志最长保留两天
    private static final long LOG_RETENTION_MS = 48 * 60 * 60 * 1000;

    private static void initXLog(Application application) {

        // getExternalFilesDir returns null when shared storage is not available, and that null
        // decides the printer below.
        File xLogLocation = application.getApplicationContext().getExternalFilesDir("xlog");

        // The directory is created only when storage exists and the folder is missing.
        if (xLogLocation != null && !xLogLocation.exists()) {
            xLogLocation.mkdirs();
        }

        // Every log level is kept, and thread info is left out of each line.
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(LogLevel.ALL)
                .tag("CoreSdk")
                .disableThreadInfo()
                .build();
        Printer logCatPrinter = new AndroidPrinter();
        // Log files are named by local day and never rotated by size. Files older than
        // LOG_RETENTION_MS are cleaned away. Without external storage there is no log file, and
        // logcat is used instead.
        Printer filePrinter = xLogLocation == null ? logCatPrinter : new FilePrinter.Builder(xLogLocation.getAbsolutePath())
                .fileNameGenerator(new SongDateFileNameGenerator())
                .backupStrategy(new NeverBackupStrategy())
                .cleanStrategy(new FileSizeAndModifiedCleanStrategy(LOG_RETENTION_MS))
                .build();
        // Debug builds always log only to logcat. Other builds use filePrinter, which is itself
        // logcat when there is no storage.
        XLog.init(config,
                GlobalConfig.DEBUG ? logCatPrinter :
                        filePrinter);

        XLog.i("==============================\u65b0\u7684\u4e00\u6b21\u542f\u52a8================================");
    }

    public static void onAttachBaseContext(Context context, boolean debug, String buildtype, String flavor) {

        GlobalConfig.setApplicationContext(context);
        GlobalConfig.setDebug(debug);
        GlobalConfig.setBuildType(buildtype);
        GlobalConfig.setFlavor(flavor);

        TrueTimeHelper.startNtpServerInit();
    }

    /**
     * GlobalConfig is given the application context again here, from the Application itself rather
     * than the attach-time context.
     */
    public static void onCreate(Application application) {

        GlobalConfig.setApplicationContext(application.getApplicationContext());

        initXLog(application);

        // The same ActivityContext instance receives both process-wide lifecycle changes and
        // per-activity callbacks.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(ActivityContext.getInstance());
        application.registerActivityLifecycleCallbacks(ActivityContext.getInstance());
    }
}
