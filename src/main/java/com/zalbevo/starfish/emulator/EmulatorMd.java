/*
 * Two-pad native core whose init builds a save directory from the uri, the same way as the
 * handheld core, then calls a native init. Frames and state calls go straight to native methods
 * that are synchronized on the instance. Pacing is by frame rate.
 */
package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;

import app.common.StarfishUtils;

import app.emulator.pacing.ControllerThread;

import com.google.common.io.Files;

import java.io.File;

public class EmulatorMd extends IEmulator.Emulator {

    private static final int GAMEPAD_COUNT = 2;

    @Override
    public boolean init(Context context, String uri, boolean debug) {
        File saveDir = null;
        if (uri.endsWith(".zip")) {
            String[] fields = uri.split("/");
            int gameId = -1;
            try {
                // A zip uri must have a numeric third-from-last segment, which is used as the game
                // id. A non-numeric value makes init return false.
                gameId = Integer.valueOf(fields[fields.length - 3]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
            saveDir = new File(StarfishUtils.getGameDir(context, gameId), "saves");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }  else {
            String name = Files.getNameWithoutExtension(uri);
            File gameDir = new File(uri).getParentFile();
            saveDir = new File(gameDir, name + "_save");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }

        // The same directory is passed for both SRAM and save states.
        return init(context, uri, saveDir.getAbsolutePath(), saveDir.getAbsolutePath(), debug);
    }

    /**
     * Because this native overload is synchronized, the Java init itself runs unlocked until this
     * call.
     */
    private synchronized native boolean init(Context context, String uri, String sramDir, String stateDir, boolean debug);

    @Override
    public String[] dependencyLibraries(Context context) {
        return new String[] {
            "libmd.so"
        };
    }

    @Override
    public synchronized native Bitmap capture();

    private synchronized native Object[] _step(int controller1, int controller2);

    /**
     * Not synchronized itself, but the native _step it calls is. The array must hold at least two
     * pads.
     */
    @Override
    public Object[] step(int[] keypress) {
        return _step(keypress[0], keypress[1]);
    }

    @Override
    public synchronized native void reset();

    @Override
    public synchronized native byte[] getState();

    @Override
    public synchronized native void setState(byte[] state);

    @Override
    public synchronized native void destroy();

    @Override
    public int getGamepadCount() {
        return GAMEPAD_COUNT;
    }

    @Override
    public ControllerThread.PacingMode getControllerType() {
        return ControllerThread.PacingMode.FPS;
    }

}
