/*
 * Passes ON_START from the lifecycle owner to WidgetContainer.onStart once a non-null
 * MethodCallsLogger, if given, approves the call; every other event is ignored.
 */
package com.zalbevo.starfish.ui.widget.layouteditor;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WidgetContainer_LifecycleAdapter implements GeneratedAdapter {
    final WidgetContainer receiver;

    WidgetContainer_LifecycleAdapter(WidgetContainer receiver) {
        this.receiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Skipping the catch-all pass stops onStart from running twice for one event.
        if (onAny) return;
        if (event == Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) receiver.onStart();
            return;
        }
    }
}
