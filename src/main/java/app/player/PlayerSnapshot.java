package app.player;

/** Snapshot of the mapping of players to devices at a certain point in time. **/
public class PlayerSnapshot extends PlayerSlots {

    /** Create a snapshot of the player slots from a mapping string. */
    public PlayerSnapshot(String mapping) {
        // The mapping string is handed to PlayerSlots.
        super(mapping);
    }

    /** Get the count of set player indexes */
    public int getCount() {
        return this.flagEnabledOne.size();
    }

    /** Get the key (deviceNumber) of the mapping at the given snapshot index */
    public int getKey(int i) {
        // i is a position from 0 to getCount() - 1, not a device or player number.
        return this.flagEnabledOne.keyAt(i);
    }

    /** Get the value (playerNumber) of the mapping at the given snapshot index */
    public int getValue(int i) {
        return this.flagEnabledOne.valueAt(i);
    }
}
