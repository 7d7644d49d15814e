package input;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A game pad plugged in, with the state of its buttons:
 * A 0, B 1, X 2, Y 3, UP 4, DOWN 5, LEFT 6, RIGHT 7, L1 8, L2 9, R1 10, R2 11, SELECT 12, START 13, THUMBL 14, THUMBR 15.
 */
public class GamePad {

    private final int deviceId;
    private final Boolean[] buttons = new Boolean[16];
    private final List<ButtonListener> listeners = new ArrayList<>();

    GamePad(int deviceId) {
        this.deviceId = deviceId;
        Arrays.fill(buttons, Boolean.FALSE);
    }

    public int getDeviceId() {
        return deviceId;
    }

    public Boolean[] getButtons() {
        return buttons;
    }

    public void addButtonListener(ButtonListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeButtonListener(ButtonListener listener) {
        listeners.remove(listener);
    }

    void setButton(int index, boolean pressed) {
        if (buttons[index] == pressed) {
            return;
        }
        buttons[index] = pressed;
        for (ButtonListener listener : new ArrayList<>(listeners)) {
            if (pressed) {
                listener.onKeyDown(this, index);
            } else {
                listener.onKeyUp(this, index);
            }
        }
    }

    public interface ButtonListener {

        void onKeyDown(GamePad gamePad, int index);

        void onKeyUp(GamePad gamePad, int index);
    }
}
