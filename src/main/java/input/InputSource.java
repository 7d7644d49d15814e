package input;

import gamepad.ButtonResolver;

/**
 * A source of the player's input: d-pad direction (0-8), button state (0/1) and turbo state per player.
 * The defaults stand for a source that has nothing pressed.
 */
public interface InputSource {

    default int getDpadValue(int player, ButtonResolver.DpadMode mode) {
        return 0;
    }

    default int getButtonValue(int player, ButtonResolver.Button2 button) {
        return 0;
    }

    default int getTurboValue(int player, ButtonResolver.TurboMode mode) {
        return 0;
    }

    default void setTurboIndex(int index) {
    }

    default void vibrate(int duration) {
    }
}
