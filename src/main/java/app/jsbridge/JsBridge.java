/*
 * Turns an incoming BridgeMessage into work on the Android main thread and sends replies through
 * the BridgeHandler. dispatch rejects a message with no action by sending an error callback;
 * otherwise it runs a ToastRunnable at once if already on the main thread, or posts it there.
 */
package app.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {
    Context context;

    BridgeHandler handler;

    public JsBridge(final Context context, final BridgeHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 向Javascript传回成功或者失败信息
     *
     * @param resultCode 方法执行结果
     */
    public final void sendErrorCallback(final String callbackId, final int resultCode) throws JSONException {
        // With no callback id there is nothing to address the reply to, so the error is dropped.
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        JSONObject obj = new JSONObject();
        // The code is shifted down by one, so PARAM_ERROR (3) is sent as error 2 and FAILURE (4)
        // as 3.
        obj.put("error", resultCode - 1);
        final BridgeMessage message = new BridgeMessage("callback");
        message.params = obj;
        message.callbackId = callbackId;

        handler.handle(message);

    }

    /**
     * 分发Javascript消息，在主线程执行
     */
    public final void dispatch(final BridgeMessage message) throws JSONException {
        if (TextUtils.isEmpty(message.action)) {
            this.sendErrorCallback(message.callbackId, BridgeMessage.ResultCode.PARAM_ERROR);
            return;
        }

        Runnable runnable = new ToastRunnable(this, message);
        // Comparing loopers tells whether the caller is already on the main thread, where Toast
        // must be shown.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            final Handler messageHandler = new Handler(Looper.getMainLooper());
            messageHandler.post(runnable);
        }
    }
}
