/*
 * Maps lifecycle events to EmulatorView's create, resume, pause and destroy handlers, calling each
 * at most once per event.
 */
package com.zalbevo.starfish.ui.widget.emulatorview;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class EmulatorView_LifecycleAdapter implements GeneratedAdapter {
    final EmulatorView view;

    EmulatorView_LifecycleAdapter(EmulatorView view) {
        this.view = view;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // None of the view's handlers listen to ON_ANY, so that pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // When a logger is present, approveCall lets it refuse a repeated call of the same
            // handler for one event; without a logger the handler runs directly.
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                view.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                view.onPause();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                view.onCreate();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                view.onDestroy();
            }
            return;
        }
    }
}
