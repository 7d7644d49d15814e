/*
 * Static entry point that sends every message to logcat, and to a file when the level is in the
 * file mask. The file is written by a FileLogger owned by a lazily created singleton. The file
 * settings are fixed when the class loads. The first message after an instance is created is
 * preceded by a header line with the package name, written at level 32 to both outputs. release()
 * flushes and closes the file logger and clears the singleton, so the next call builds a new one.
 */
package logging;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import app.support.AppContext;

/**
 * SdkLogger : Log file封裝 , 多執行緒鎖定機制
 */
public class SdkLogger 
{
    /**
     * Set when an instance is created and cleared after the header is written; while the package
     * name is empty, it stays set and each later call tries again.
     */
    private static boolean headerPending = false;

    public static SdkLogger instance = null;

    protected FileLogger fileLogger = null;
    protected final static FileLogConfig logConfig;

    static {
        int bufferSize = LogConfig.bufferSize;
        long maxFileBytes = LogConfig.maxFileBytes;

        File logFile = defaultLogFile();

        logConfig = new FileLogConfig(logFile,
                bufferSize,
                LogConfig.threadName,
                LogConfig.threadPriority,
                LogConfig.dateFormat,
                LogConfig.fileSuffix,
                10,
                LogConfig.flushMode,
                maxFileBytes);
    }

    private SdkLogger() 
	{
        fileLogger = new FileLogger(logConfig);
    }

    protected static File defaultLogFile() {
        String fileName = LogConfig.fileName;

        //use log file on external storage first
        DiskStats extStats = StorageStats.getExternalStats();
        // External storage is used only when its free bytes are strictly greater than the
        // configured minimum. Null stats fall back to the app files directory.
        boolean use_ext = extStats != null && extStats.getAvailableBytes() > LogConfig.minAvailableBytes;

        if (use_ext) {
            return new File(Environment.getExternalStorageDirectory(), fileName);
        } else {
            return new File(AppContext.getFilesDir(), fileName);
        }

    }

    public static SdkLogger getInstance() {
        if (instance == null) {
            // The second null check inside the lock keeps two threads from both building an
            // instance.
            synchronized (SdkLogger.class) {
                if (instance == null) {
                    instance = new SdkLogger();
                    headerPending = true;
                }
            }
        }

        return instance;
    }

    public static void release() {
        synchronized (SdkLogger.class) {
            SdkLogger logger = getInstance();
            logger.closeFileLogger();

            if (instance != null) {
                instance = null;
            }
        }
    }

    protected void log(int level, String tag, String msg, Throwable trace) {
        if (headerPending) {
            String packageName = AppContext.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                String header = packageName + " SDK_VERSION:3.2.0.lite";

                if (fileLogger == null) {
                    return;
                }

                // 在Logcat及日誌檔案寫入套件名稱與SDK版本
                LogcatLogger.instance.log(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", header, null);
                fileLogger.log(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", header, null);
                headerPending = false;
            }
        }

        LogcatLogger.instance.log(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, trace);

        // Logcat receives every call, subject to its own mask, but the file only receives levels
        // whose bits are in LogConfig.fileLevel, and FileLogger then applies its own mask as well.
        if (Flags.hasFlag(LogConfig.fileLevel, level)) {
            if (fileLogger == null) {
                return;
            }

            fileLogger.log(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, trace);
        }
    }

    protected void closeFileLogger() {
        if (fileLogger != null) {
            // The flush message is queued before close() posts the writer's closing, so on the
            // handler's thread the buffered lines are written before the writer is closed.
            fileLogger.scheduleFlush();
            fileLogger.close();
            fileLogger = null;
        }
    }

    public static final void debug(String tag, String msg) {
        getInstance().log(2, tag, msg, null);
    }

    public static final void debug(String tag, String msg, Throwable trace) {
        getInstance().log(2, tag, msg, trace);
    }

    public static final void verbose(String tag, String msg) {
        getInstance().log(1, tag, msg, null);
    }

    public static final void error(String tag, String msg) {
        getInstance().log(16, tag, msg, null);
    }

    public static final void error(String tag, String msg, Throwable trace) {
        getInstance().log(16, tag, msg, trace);
    }

    public static final void warn(String tag, String msg) {
        getInstance().log(8, tag, msg, null);
    }

    public static final void info(String tag, String msg) {
        getInstance().log(4, tag, msg, null);
    }
}
