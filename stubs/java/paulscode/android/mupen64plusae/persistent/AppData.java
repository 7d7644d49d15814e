// Stand-in for Mupen64Plus-AE's paulscode.android.mupen64plusae.persistent.AppData (only a type for EmulatorN64).
package paulscode.android.mupen64plusae.persistent;

public class AppData {
}
