package input;

/**
 * Holds the turbo index a source was told to show.
 */
public final class StateHolder {

    private int turboIndex;

    public final void setTurboIndex(int turboIndex) {
        this.turboIndex = turboIndex;
    }
}
