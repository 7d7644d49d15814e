package event;

/**
 * Posted (sticky) when the super buttons were saved, so a running game reloads them.
 */
public class MessageEvent {
}
