package event;

/**
 * Posted sticky when a sync of the game list ended.
 */
public class SyncDoneEvent {
}
