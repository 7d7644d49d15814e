/*
 * Passes lifecycle events to an InputSuperButton by direct calls: ON_START runs onStart and
 * ON_STOP runs onStop. When a MethodCallsLogger is given, each call runs only if the logger
 * approves it.
 */
package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class InputSuperButton_LifecycleAdapter implements GeneratedAdapter {

    final InputSuperButton button;

    InputSuperButton_LifecycleAdapter(InputSuperButton button) {
        this.button = button;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Passes for ON_ANY do nothing, as neither method listens for that event.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                button.onStart();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStop", 1)) {
                button.onStop();
            }
            return;
        }
    }
}
