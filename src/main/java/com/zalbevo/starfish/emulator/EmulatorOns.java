/*
 * Placeholder core that lists the native libraries to load and otherwise does nothing. init always
 * fails, capture gives null, getState gives an empty array, and the pacing mode is null.
 */
package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;

import app.emulator.pacing.ControllerThread;

public class EmulatorOns extends IEmulator.Emulator {

    @Override
    public boolean init(Context context, String uri, boolean debug) {
        return false;
    }

    @Override
    public String[] dependencyLibraries(Context context) {
        // Eleven libraries are returned, in this fixed order.
        return new String[] {
            "libsdl-1.2_jni.so",
            "libbz2.so",
            "liblua.so",
            "libmad.so",
            "libtremor.so",
            "libsdl_mixer.so",
            "libsdl_imagen.so",
            "libsdl_ttfn.so",
            "libvideo_jni.so",
            "libsdl_main_jni.so",
            "libapp_onscripter-32bpp.so"
        };
    }

    @Override
    public Bitmap capture() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public byte[] getState() {
        return new byte[0];
    }

    @Override
    public void setState(byte[] state) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public ControllerThread.PacingMode getControllerType() {
        return null;
    }

}
