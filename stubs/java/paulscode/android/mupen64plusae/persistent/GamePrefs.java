// Stand-in for Mupen64Plus-AE's paulscode.android.mupen64plusae.persistent.GamePrefs: the fields EmulatorN64 reads.
package paulscode.android.mupen64plusae.persistent;

public class GamePrefs {

    public String crc;

    public String name;

    public String stateDir;

    public String screenshotDir;
}
