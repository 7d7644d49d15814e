// Stand-in for Mupen64Plus-AE's paulscode.android.mupen64plusae.jni.CoreFragment, the N64 core host that
// EmulatorN64 would drive (nothing hands one to it: EmulatorN64.setN64Stuff has no caller). It does nothing.
package paulscode.android.mupen64plusae.jni;

import java.io.File;

public class CoreFragment {

    public void loadState(File state) {
    }

    public void saveState(String path) {
    }

    public void screenshot() {
    }

    public boolean isResumed() {
        return false;
    }

    public void resumeEmulator() {
    }

    public void pauseEmulator() {
    }
}
