/*
 * Creates a new SimpleDateFormat for the given pattern on every call.
 */
package logging;

import java.text.SimpleDateFormat;

/**
 * 時間格式物件
 */
public abstract class DateFormats {
    public static SimpleDateFormat newFormat(String pattern) {
        return new SimpleDateFormat(pattern);
    }
}
