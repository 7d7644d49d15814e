package input;

import android.view.KeyEvent;

/**
 * Names of key codes, as stored in the key map.
 */
public final class KeyCode {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public final String toName(int code) {
            return KeyEvent.keyCodeToString(code);
        }

        public final Integer get(String name) {
            return KeyEvent.keyCodeFromString(name);
        }
    }
}
