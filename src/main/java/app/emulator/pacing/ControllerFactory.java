/*
 * Builds the controller thread for a pacing mode. Each variant gets the same view, input state,
 * emulator, ROM path and debug flag, and the thread comes back unstarted.
 */
package app.emulator.pacing;

import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.ui.widget.emulatorview.EmulatorView;

import app.input.InputState;

public abstract class ControllerFactory {

    /**
     * Synchronized on the class, so concurrent calls build controllers one at a time. A null
     * pacingMode throws NullPointerException at the switch.
     */
    public static synchronized ControllerThread create(ControllerThread.PacingMode pacingMode,
                                                       EmulatorView emulatorView,
                                                       InputState inputState,
                                                       IEmulator emulator,
                                                       String romPath,
                                                       boolean debugMode) {
        // Each of the three PacingMode constants has a case, so a non-null mode always yields a
        // thread.
        ControllerThread thread = null;

        switch (pacingMode) {
            case NONE:
                thread = new NoneController(emulatorView, inputState, emulator, romPath, debugMode);
                break;
            case SOUND:
                thread = new SoundController(emulatorView, inputState, emulator, romPath, debugMode);
                break;
            case FPS:
                thread = new FpsController(emulatorView, inputState, emulator, romPath, debugMode);
                break;
        }

        return thread;
    }

}
