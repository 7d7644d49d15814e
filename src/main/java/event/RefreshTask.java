package event;

/**
 * Posted when the download list changed.
 */
public class RefreshTask {
}
