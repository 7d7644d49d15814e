/*
 * Forwards ON_RESUME lifecycle events to the keyboard source's onResume, so its key states are
 * cleared each time the owner resumes.
 */
package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MethodCallsLogger;

public class InputSourceKeyboard_LifecycleAdapter implements GeneratedAdapter {
  final InputSourceKeyboard keyboard;

  InputSourceKeyboard_LifecycleAdapter(InputSourceKeyboard keyboard) {
    this.keyboard = keyboard;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // Catch-all passes are ignored; when a logger is given, onResume runs only if the logger
    // approves the call.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onResume", 1)) {
        keyboard.onResume();
      }
    }
  }
}
