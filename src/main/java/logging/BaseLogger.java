/*
 * Base for loggers: each call is filtered by an enabled switch and a level bit mask, and accepted
 * entries go to the subclass's writeLog along with the shared formatter.
 */
package logging;

public abstract class BaseLogger {

	private volatile int level = LogConfig.defaultLevel;
	private volatile boolean enabled = true;
	private LogFormatter formatter = LogFormatter.instance;

	public BaseLogger() {
		this(LogConfig.defaultLevel, true, LogFormatter.instance);
	}

	public BaseLogger(int level, boolean enabled, LogFormatter formatter) {
		setLevel(level);
		setEnabled(enabled);
		setFormatter(formatter);
	}

	public void log(int level, Thread thread, long time, String tag, String msg, Throwable trace) {
		if (isEnabled()) {
			// A level passes only if all its bits are set in this logger's mask. For example, with
			// a mask of 6, levels 2 and 4 pass but level 1 does not.
			if (Flags.hasFlag(this.level, level)) {
				writeLog(level, thread, time, tag, msg, trace);
			}
		}
	}

	protected abstract void writeLog(int level, Thread thread, long time, String tag, String msg, Throwable trace);

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public LogFormatter getFormatter() {
		return formatter;
	}

	public void setFormatter(LogFormatter formatter) {
		this.formatter = formatter;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
