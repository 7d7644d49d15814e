/*
 * Routes lifecycle events to InputSourceGamepad: ON_RESUME calls onResume, ON_PAUSE calls onPause,
 * and every other event does nothing.
 */
package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class InputSourceGamepad_LifecycleAdapter implements GeneratedAdapter {
   final InputSourceGamepad gamepad;

   @Override
   public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
      // With a logger, each call runs only if approveCall accepts it, so one method does not run
      // twice for one event.
      boolean hasLogger = logger != null;
      // Calls flagged onAny are skipped entirely.
      if (!onAny) {
         if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
               this.gamepad.onResume();
            }
         } else if (event == Lifecycle.Event.ON_PAUSE && (!hasLogger || logger.approveCall("onPause", 1))) {
            this.gamepad.onPause();
         }
      }

   }

   InputSourceGamepad_LifecycleAdapter(InputSourceGamepad gamepad) {
      this.gamepad = gamepad;
   }
}
