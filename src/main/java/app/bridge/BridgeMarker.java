package app.bridge;

/**
 * Marker interface.
 */
public interface BridgeMarker {
}
