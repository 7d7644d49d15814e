/*
 * Turns configuration strings into enum constants and direction flags into table indices, through
 * a stateless singleton. resolve picks the enum class from the InputType and parses the string by
 * constant name. toIndex packs four direction flags into a number from 0 to 15 and reads the
 * result from a precomputed table.
 */
package gamepad;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public final class ButtonResolver {
    public static final ButtonResolver INSTANCE = new ButtonResolver();

    private ButtonResolver() {
    }

    /**
     * @return the super buttons SUPER1 to SUPER4
     */
    public final List getSuperButtons() {
        return superButtons;
    }

    /**
     * The string must match a constant name exactly: Enum.valueOf throws IllegalArgumentException
     * for an unknown name and NullPointerException for null, and a null type fails at the switch.
     */
    public final Object resolve(InputType type, String codeStr) {
        Enum code;
        switch (type) {
            case BTN:
                code = Button2.valueOf(codeStr);
                break;
            case TURBO:
                code = TurboMode.valueOf(codeStr);
                break;
            case DPAD:
                code = DpadMode.valueOf(codeStr);
                break;
            case STICK:
                code = StickSide.valueOf(codeStr);
                break;
            case ANALOG:
                code = AnalogSide.valueOf(codeStr);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return code;
    }

    /**
     * Looks up the index table with a 4-bit key:
     * up = 8, down = 4, left = 2, right = 1.
     */
    public final int toIndex(boolean up, boolean down, boolean left, boolean right) {
        int value = 0;
        value = up ? (value | 8) : value;
        value = down ? (value | 4) : value;
        value = left ? (value | 2) : value;
        value = right ? (value | 1) : value;

        // For example, up and right give 8 | 1 = 9 and entry 2. Opposing presses such as up with
        // down (12) or left with right (3) give 0, the same as no press.
        return indexTable[value];
    }

    /**
     * Built once when the class loads; getSuperButtons returns this same list on every call.
     */
    private static final List superButtons = CollectionsKt.listOf(new Button2[]{Button2.SUPER1, Button2.SUPER2, Button2.SUPER3, Button2.SUPER4});
    private static final int[] indexTable = new int[]{0, 3, 7, 0, 5, 4, 6, 5, 1, 2, 8, 1, 0, 3, 7, 0};

    public enum InputType {
        TURBO,
        BTN,
        DPAD,
        STICK,
        ANALOG
    }

    public enum Button2 {
        A,
        B,
        C,
        D,
        E,
        F,
        X,
        Y,
        Z,
        CROSS,
        CIRCLE,
        SQUARE,
        TRIANGLE,
        L,
        R,
        L1,
        R1,
        L2,
        R2,
        THUMB_L,
        THUMB_R,
        SELECT,
        COIN,
        START,
        SUPER1,
        SUPER2,
        SUPER3,
        SUPER4,
        SPACE
    }

    public enum AnalogSide {
        LEFT,
        RIGHT;

    }
    public enum StickSide {
        LEFT,
        RIGHT;
    }

    public enum DpadMode {
        DEFAULT;
    }

    public enum TurboMode {
        DEFAULT;
    }
}
