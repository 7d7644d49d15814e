/*
 * Timer task that, once a toast has had time to show, replies to the original callbackId with
 * toastCallBack set to the string "true", through the bridge's handler.
 */
package app.jsbridge;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ToastCallbackTask extends TimerTask {

    final JsBridge bridge;
    final BridgeMessage message;

    ToastCallbackTask(final JsBridge bridge, final BridgeMessage message) {
        this.bridge = bridge;
        this.message = message;
    }

    @Override
    public final void run() {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("toastCallBack", "true");
        } catch (JSONException e) {
        }
        BridgeMessage jsMessage = new BridgeMessage("callback");
        jsMessage.callbackId = message.callbackId;
        jsMessage.params = obj;
        // java.util.Timer runs this on its own background thread, so handle is called off the main
        // thread.
        bridge.handler.handle(jsMessage);
    }

}
