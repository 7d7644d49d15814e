package app.input;

/**
 * What the controller thread reads before each emulator step.
 */
public interface InputState {

    /**
     * @return the speed factor, 1 = normal.
     */
    int getTurbo();

    /**
     * @return one key word per player.
     */
    int[] getInput();
}
