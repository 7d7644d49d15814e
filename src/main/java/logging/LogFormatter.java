/*
 * Turns one log entry into a text line. The line holds a one-letter level, the local date and time
 * with three-digit milliseconds, the thread name (or N/A), the tag and the message. If an
 * exception is given, its stack trace is added underneath.
 */
package logging;

import android.text.format.Time;
import android.util.Log;

/**
 * Log 輸出格式
 */
public final class LogFormatter {
	public static final LogFormatter instance = new LogFormatter();

	public String format(int level, Thread thread, long time, String tag, String msg, Throwable trace) {
		long millisecond = time % 1000;

		Time t = new Time();
		t.set(time);
		StringBuilder sb = new StringBuilder();
		sb.append(levelName(level)).append('/');
		sb.append(t.format("%Y-%m-%d %H:%M:%S")).append('.');
		// Pads the milliseconds to three digits, so 7 becomes "007" and 45 becomes "045".
		if (millisecond < 10) {
			sb.append("00"); // 毫秒補足三位數
		} else if (millisecond < 100) {
			sb.append('0');
		}
		sb.append(millisecond);
		sb.append(' ');
		sb.append('[');
		if (thread == null) {
			sb.append("N/A");
		} else {
			sb.append(thread.getName());
		}
		sb.append(']');
		sb.append('[').append(tag).append(']');
		sb.append(' ');
		sb.append(msg).append('\n');
		if (trace != null) {
			sb.append("* Exception : \n");
			sb.append(Log.getStackTraceString(trace)).append('\n');
		}
		return sb.toString();
	}

	// 等級轉換為單一字母
	public final String levelName(final int level) {
		// Only the single bits 1 through 32 have letters; any other value, including combined
		// masks, prints "-".
		switch (level) {
		case 1:
			return "V";
		case 2:
			return "D";
		case 4:
			return "I";
		case 8:
			return "W";
		case 16:
			return "E";
		case 32:
			return "A";
		default:
			return "-";
		}
	}
}
