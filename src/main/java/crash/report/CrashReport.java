/*
 * Collects crash details (exception, thread, custom key/value data and a silent flag) through
 * setters that return the same report so calls can be chained, then hands the whole report to a
 * ReportSender in send.
 */
package crash.report;

import java.util.HashMap;
import java.util.Map;

public final class CrashReport {

    private Throwable exception;
    private Thread thread;
    private String message;
    private final Map customData = new HashMap();
    private boolean checked;
    private boolean silent;

    public void send(ReportSender client) {
        // With neither a message nor an exception the report would carry no description, so a
        // fixed message is filled in before delivery.
        if (message == null && exception == null) {
            message = "Report requested by developer";
        }
        client.deliver(this);
    }

    public CrashReport setException(Throwable throwable) {
        exception = throwable;
        return this;
    }

    public CrashReport silence() {
        this.silent = true;
        return this;
    }

    public CrashReport putAllCustomData(Map data) {
        customData.putAll(data);
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public CrashReport setThread(Thread reportThread) {
        thread = reportThread;
        return this;
    }

    public boolean isSilent() {
        return silent;
    }

    public Thread getThread() {
        return thread;
    }

    public String getMessage() {
        return message;
    }

    public Map getCustomData() {
        // Returns a new map on each call, so edits by callers never reach the stored data.
        return new HashMap(customData);
    }

    public Throwable getException() {
        return exception;
    }
}
