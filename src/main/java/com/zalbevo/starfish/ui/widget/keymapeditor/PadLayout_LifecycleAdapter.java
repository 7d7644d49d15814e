/*
 * Routes lifecycle events to PadLayout: ON_START, ON_STOP, ON_PAUSE and ON_RESUME each call the
 * method of the same name, and every other event does nothing. When a MethodCallsLogger is given,
 * a call goes ahead only if approveCall accepts that method name.
 */
package com.zalbevo.starfish.ui.widget.keymapeditor;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class PadLayout_LifecycleAdapter implements GeneratedAdapter {
    final PadLayout receiver;

    PadLayout_LifecycleAdapter(PadLayout receiver) {
        this.receiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Returning on the catch-all pass keeps a handler from running a second time for the same
        // event.
        if (onAny) return;
        if (event == Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) receiver.onStart();
            return;
        }
        if (event == Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStop", 1)) receiver.onStop();
            return;
        }
        if (event == Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) receiver.onPause();
            return;
        }
        if (event == Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) receiver.onResume();
            return;
        }
    }
}
