package event;

/**
 * Posted sticky by the boot sync when the server has an alert for this user.
 */
public class AlertEvent {
    public final String title;
    public final String msg;

    public AlertEvent(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }
}
