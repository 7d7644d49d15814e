/*
 * Carries out the "toast" action: shows the content text as an Android toast and schedules a
 * ToastCallbackTask to reply once the toast should be gone.
 */
package app.jsbridge;

import android.widget.Toast;

import java.util.Timer;

import org.json.JSONObject;

final class ToastRunnable implements Runnable {

    final JsBridge bridge;
    final BridgeMessage message;

    ToastRunnable(final JsBridge bridge, final BridgeMessage message) {
        this.bridge = bridge;
        this.message = message;
    }

    @Override
    public final void run() {
        final JsBridge bridge = this.bridge;
        final BridgeMessage message = this.message;
        if (message != null && "toast".equals(message.action)) {
            // A toast message must carry params; optString gives an empty string when content is
            // absent.
            JSONObject params = message.params;
            String content = params.optString("content");
            int toastLength = Toast.LENGTH_SHORT;
            // A duration of 2500 or more picks LENGTH_LONG; for example, 3000 is long, while a
            // missing duration reads as 0 and stays short.
            if (params.optInt("duration") >= 2500) {
                toastLength = Toast.LENGTH_LONG;
            }
            Toast.makeText(bridge.context, content, toastLength).show();
            Timer timer = new Timer();
            // The delays match the usual toast lengths, 3500 ms for long and 2000 ms for short, so
            // the reply comes about when the toast disappears.
            timer.schedule(new ToastCallbackTask(bridge, message), toastLength == Toast.LENGTH_LONG ? 3500 : 2000);
            return;
        }
        // 错误参数
        int resultCode = BridgeMessage.ResultCode.PARAM_ERROR;
    }
}
