package event;

/**
 * Posted sticky by the boot sync when an upgrade is offered; read as (url, desc, force).
 */
public class LaunchEvent {
    public final String version;
    public final String url;
    public final boolean forceUpdate;

    public LaunchEvent(String version, String url, boolean forceUpdate) {
        this.version = version;
        this.url = url;
        this.forceUpdate = forceUpdate;
    }
}
