/*
 * Tracks whether START and SELECT are held, based on press and release calls with Android key
 * codes, and reports a combo value from the two flags.
 */
package gamepad;

import android.view.KeyEvent;

public class TriggerState {
    private boolean startPressed;
    private boolean selectPressed;


    /**
     * Key codes other than START and SELECT are ignored here and in press.
     */
    public void release(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            this.startPressed = false;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
            this.selectPressed = false;
        }
    }

    public void press(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            this.startPressed = true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
            this.selectPressed = true;
        }
    }

    // 4 while START and SELECT are both held, else 0
    public int getComboValue() {
        return selectPressed && startPressed ? 4 : 0;
    }
}
