/*
 * Routes lifecycle events of an owner to an InputSourceTouchScreen: ON_START calls onStart and
 * ON_STOP calls onStop, which register and unregister it with the event bus. onAny calls and other
 * events do nothing, and when a MethodCallsLogger is given, a method runs only if the logger
 * approves it by name.
 */
package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class InputSourceTouchScreen_LifecycleAdapter implements GeneratedAdapter {

    final InputSourceTouchScreen host;

    InputSourceTouchScreen_LifecycleAdapter(InputSourceTouchScreen host) {
        this.host = host;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_START) {
                if (!hasLogger || logger.approveCall("onStart", 1)) {
                    this.host.onStart();
                }
            } else if (event == Lifecycle.Event.ON_STOP) {
                if (!hasLogger || logger.approveCall("onStop", 1)) {
                    this.host.onStop();
                }
            }

        }
    }
}
