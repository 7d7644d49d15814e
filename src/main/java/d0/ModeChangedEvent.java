package d0;

/**
 * Posted (sticky) when the on-screen pad's layout or style changed, so the pad reloads its widgets.
 */
public class ModeChangedEvent {
}
