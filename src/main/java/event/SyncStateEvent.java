package event;

/**
 * Posted by the catalogue sync: running, done, or ended with an error.
 */
public class SyncStateEvent {
    private final boolean syncing;
    private final boolean failed;

    public SyncStateEvent(boolean syncing) {
        this(syncing, false);
    }

    public SyncStateEvent(boolean syncing, boolean failed) {
        this.syncing = syncing;
        this.failed = failed;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public boolean isLoading() {
        return syncing;
    }

    public boolean isRunning() {
        return syncing;
    }

    public boolean hasError() {
        return failed;
    }

    public boolean isFailed() {
        return failed;
    }
}
