/*
 * Receives the callback messages that JsBridge and its toast task build for the page.
 */
package app.jsbridge;

public interface BridgeHandler {
    public void handle(BridgeMessage message);
}
