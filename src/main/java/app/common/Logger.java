/*
 * Static logging helpers that send every level through one private method, which calls Log.println
 * only for levels at or above Log.WARN; Android's VERBOSE and DEBUG constants are lower, so
 * verbose and debug calls print nothing.
 */
package app.common;

import android.util.Log;

public abstract class Logger {
    // Only warnings and errors are printed.
    private static void printLog(int level, String tag, String msgformat, Object... args) {
        if (Log.WARN > level) {
            return;
        }
        // Formatting runs only when arguments are given, so a message with no arguments is printed
        // as is, even if it contains a percent sign.
        String msg = (args == null || args.length == 0) ? msgformat : String.format(msgformat, args);
        Log.println(level, tag, msg);
    }

    public static String tagOf(Class clz) {
        return clz.getSimpleName();
    }

    public static void debug(String tag, String msgformat, Object... args) {
        printLog(Log.DEBUG, tag, msgformat, args);
    }

    public static void error(String tag, String msgformat, Object... args) {
        printLog(Log.ERROR, tag, msgformat, args);
    }

    public static void verbose(String tag, String msgformat, Object... args) {
        printLog(Log.VERBOSE, tag, msgformat, args);
    }


    public static void warn(String tag, String msgformat, Object... args) {
        printLog(Log.WARN, tag, msgformat, args);
    }
}
