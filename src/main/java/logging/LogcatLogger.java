/*
 * Forwards each accepted entry to Android's Log with the same tag, message and throwable, choosing
 * the Log method by the level bit.
 */
package logging;

import android.util.Log;

/**
 * LogCat Log
 */
public final class LogcatLogger extends BaseLogger {
    public static final LogcatLogger instance = new LogcatLogger();

    // 等級: 1=V, 2=D, 4=I, 8=W, 16=E, 32=A
    @Override
    protected void writeLog(int level, Thread thread, long time, String tag, String msg, Throwable trace) {
        switch (level) {
            case 2:
                Log.d(tag, msg, trace);
                break;
            case 1:
                Log.v(tag, msg, trace);
                break;
            case 4:
                Log.i(tag, msg, trace);
                break;
            case 8:
                Log.w(tag, msg, trace);
                break;
            case 16:
                Log.e(tag, msg, trace);
                break;
            // Level 32 has no method of its own here and is written as an error; unknown levels
            // write nothing.
            case 32:
                Log.e(tag, msg, trace);
                break;
            default:
                break;
        }
    }
}
