package gamepad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ButtonResolverTest {

    /** The d-pad index of any held arrows, turned into the core's d-pad bits (up 16, down 32, left 64, right 128). */
    @Test
    public void dpadIndexGivesTheHeldDirections() {
        ButtonMapping mapping = ButtonMapping.INSTANCE;
        // All 16 combinations of the four arrows, with bit 8 up, 4 down, 2 left and 1 right. For
        // example, keys 10 (up, left) expects 16|64 = 80, and keys 12 (up, down) expects 0.
        for (int keys = 0; keys < 16; keys++) {
            boolean up = (keys & 8) != 0, down = (keys & 4) != 0, left = (keys & 2) != 0, right = (keys & 1) != 0;
            int index = ButtonResolver.INSTANCE.toIndex(up, down, left, right);
            // opposite directions cancel out
            int expected = (up && !down ? 16 : 0) | (down && !up ? 32 : 0) | (left && !right ? 64 : 0) | (right && !left ? 128 : 0);
            assertEquals("arrows " + keys, expected, (int) mapping.getCodeByIndex().get(mapping.getShifts().get(index)));
        }
    }
}
