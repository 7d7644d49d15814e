/*
 * Emulator variant whose only declared native library is libpsp.so. Its init returns false, reset,
 * destroy and setState do nothing, capture returns null and getState returns an empty array. Step,
 * audio, gamepad and cheat behaviour come from the base class.
 */
package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;

import app.emulator.pacing.ControllerThread;

public class EmulatorPsp extends IEmulator.Emulator {
    public static final String ASSETS_FILE_NAME = "assets.zip";

    @Override
    public boolean init(Context context, String romPath, boolean slowMode) {
        return false;
    }

    @Override
    public String[] dependencyLibraries(Context context) {
        // Each name in this list is a native library file name.
        return new String[]{
                "libpsp.so"
        };
    }

    @Override
    public void destroy() {
    }

    @Override
    public void reset() {
    }

    @Override
    public Bitmap capture() {
        return null;
    }

    @Override
    public byte[] getState() {
        return new byte[0];
    }

    @Override
    public void setState(byte[] state) {
    }

    @Override
    public ControllerThread.PacingMode getControllerType() {
        return null;
    }
}
