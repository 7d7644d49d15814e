package event;

/**
 * Posted when a local game was deleted.
 */
public class GameDeletedEvent {
}
