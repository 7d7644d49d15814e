package event;

/**
 * Posted sticky by the boot sync when the server asks to bind an account.
 */
public class BindAccountEvent {
}
