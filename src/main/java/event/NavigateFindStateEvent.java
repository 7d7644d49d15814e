package event;

/**
 * Posted sticky by the boot sync when the find page state changed.
 */
public class NavigateFindStateEvent {
}
