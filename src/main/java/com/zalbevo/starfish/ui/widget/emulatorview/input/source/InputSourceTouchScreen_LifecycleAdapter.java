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
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean procform, MethodCallsLogger calls) {
        boolean hasMethod = calls != null;
        if (!procform) {
            if (event == Lifecycle.Event.ON_START) {
                if (!hasMethod || calls.approveCall("onStart", 1)) {
                    this.host.onStart();
                }
            } else if (event == Lifecycle.Event.ON_STOP) {
                if (!hasMethod || calls.approveCall("onStop", 1)) {
                    this.host.onStop();
                }
            }

        }
    }
}
