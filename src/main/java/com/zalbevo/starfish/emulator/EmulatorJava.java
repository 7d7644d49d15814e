/*
 * Placeholder core with one library to load and fixed answers elsewhere. init always reports
 * failure, capture gives no bitmap, getState gives an empty array, setState, reset and destroy do
 * nothing, and the pacing mode is null.
 */
package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;

import app.emulator.pacing.ControllerThread;

public class EmulatorJava extends IEmulator.Emulator {

    @Override
    public boolean init(Context context, String uri, boolean debug) {
        return false;
    }

    @Override
    public String[] dependencyLibraries(Context context) {
        return new String[] {
            "libjavam3g.so"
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
