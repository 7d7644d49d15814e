package app.player;

import android.util.Log;

import input.InputDispatcher;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/** Maps player indexes to specific InputDevices using user preferences and current configuration.
 **/
public class PlayerMap extends PlayerSlots {

    boolean locked = true;

    public PlayerMap(String value) {
        super();
        parseMapping(value);
    }

    /** Initialize the mapping of player number by parsing device descriptors from a string.
     * Mapping string format: playerNumber$deviceDescriptor[#deviceNumber], ...
     * Entries whose device can't be found get negative device numbers, starting at -100.
     */
    @Override
    public void parseMapping(String value) {
        // Clear both maps first so a repeated parse replaces the old mapping instead of adding to
        // it.
        reset();

        if (value != null)
        {
            String[] entries = value.split(",");

            // Each unresolved descriptor takes the next lower number (-100, -101, ...), so
            // placeholders never collide with each other or with 0.
            int d = -100;   // negative ids for unknown devices
            for (String entry : entries)
            {
                // Entries are not trimmed, and one without exactly one '$' is skipped.
                String[] entryTokens = entry.split("\\$");
                if (entryTokens.length != 2) {
                    continue;
                }

                try {
                    int playerNumber = Integer.parseInt(entryTokens[0]);
                    String[] deviceTokens = entryTokens[1].split("#");
                    String deviceId = entryTokens[1];
                    int deviceNum = 0;
                    // An id with more than one '#' is looked up whole.
                    if (deviceTokens.length == 2) {
                        deviceId = deviceTokens[0];
                        try {
                            deviceNum = Integer.parseInt(deviceTokens[1]);
                        }
                        catch (NumberFormatException n)
                        {}
                        // A stored device number is kept only if that device still has the same
                        // descriptor; otherwise the descriptor is searched again.
                        if (!deviceId.equals(InputDispatcher.getDeviceDescriptor(deviceNum))) {
                            deviceNum = InputDispatcher.findDeviceId(deviceId);
                        }
                    }
                    else {
                        deviceNum = InputDispatcher.findDeviceId(deviceId);
                    }
                    // Here 0 means no device was found.
                    if (deviceNum == 0)
                    {
                        if (isNonZeroId(deviceId)) {
                            // we thought this was an id but we couldn't find the device
                            continue;   // ignore; probably a controller is disconnected
                        }
                        // Keeping a placeholder lets reconnectDevice later hand this player slot
                        // to a device with the same descriptor.
                        deviceNum = d--;    // set unknown devices to negative ids
                    }

                    else {
                        // Use the device's current descriptor as the key, since reconnectDevice
                        // looks devices up by it.
                        deviceId = InputDispatcher.getDeviceDescriptor(deviceNum);
                    }

                    // Add mapping to players and lookup
                    Collection deviceNumbers = (Collection) this.devicesByKey.get(deviceId);
                    if (deviceNumbers == null) {
                        deviceNumbers = new HashSet();
                        this.devicesByKey.put(deviceId, deviceNumbers);
                    }
                    deviceNumbers.add(deviceNum);

                    // A later entry for the same device number overwrites the earlier player.
                    this.flagEnabledOne.put(deviceNum, playerNumber);   // mark player enabled
                }
                catch (NumberFormatException c) // ignore invalid player indexes
                {
                    continue;
                }
            }
        }
    }

    /** Reset the map */
    @Override
    public void reset()
    {
        this.devicesByKey.clear();
        super.reset();
    }

    // Map of device descriptors to the set of device numbers registered under them
    private HashMap devicesByKey = new HashMap();

    /** Find the OS-assigned device number for any removed device that we just reconnected.
     * Reconnected devices are associated with the same player index they had before.
     *
     * @param unmappedDeviceNumber The current device number of the reconnecting device
     * @return true if the device numbers were remapped; otherwise, false.
     */
    public boolean reconnectDevice(int unmappedDeviceNumber)
    {
        // Only a connected device with no player slot yet (0) can take over a slot.
        if (this.flagEnabledOne.get(unmappedDeviceNumber) == 0 &&
                InputDispatcher.isDeviceConnected(unmappedDeviceNumber)) {
            String deviceName = InputDispatcher.getDeviceDescriptor(unmappedDeviceNumber);

            // If this device can fill in for another one, grab them
            Collection deviceNumbers = (Collection) this.devicesByKey.get(deviceName);
            if (deviceNumbers != null) {
                for (Integer oldDeviceNum : (Collection<Integer>)deviceNumbers) {
                    // Only disconnected entries, including negative placeholders, can be replaced.
                    if (oldDeviceNum == null || InputDispatcher.isDeviceConnected(oldDeviceNum)) {
                        continue;
                    }

                    // Map this device in the disconnected one's player slot
                    int player = this.flagEnabledOne.get(oldDeviceNum);
                    if (player > 0) {
                        Log.v("PlayerMap", "Reconnecting device " + oldDeviceNum + " as " + unmappedDeviceNumber + " for player " + player);
                        // Move the slot and its descriptor entry together. Returning right away
                        // keeps the set from being changed mid-loop and fills one slot per device.
                        this.flagEnabledOne.delete(oldDeviceNum);
                        this.flagEnabledOne.append(unmappedDeviceNumber, player);
                        deviceNumbers.remove(oldDeviceNum);
                        deviceNumbers.add(unmappedDeviceNumber);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Returns true if a string contains a non-zero integer value. */
    public static boolean isNonZeroId(String value)
    {
        // "0" and non-numeric text give false, and "-5" gives true.
        try {
            int i = Integer.parseInt(value);
            if (i == 0) {
                return false;
            }
            return true;
        }
        catch (NumberFormatException n) {
        }
        return false;
    }

    /** Get the number of configured player slots */
    public int getCount() {
        // This counts device entries, so two devices on one player count twice.
        return this.flagEnabledOne.size();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
