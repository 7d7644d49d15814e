/*
 * Wraps a single-pad native core with save-directory setup and grouped cheats. init derives a save
 * directory from the shape of the uri and hands it to native _init. Each distinct cheat string
 * becomes one native cheat set built from its "+" separated lines and cached by the string, so
 * later calls only switch that set on or off. Frames are paced by sound.
 */
package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;

import app.common.StarfishUtils;

import app.emulator.pacing.ControllerThread;

import com.google.common.io.Files;

import java.io.File;
import java.util.HashMap;

public class EmulatorGb extends IEmulator.Emulator {

    /**
     * Maps a cheat string to the id of the native cheat set created for it.
     */
    private HashMap<String, Long> mCheats = new HashMap<String, Long>();

    @Override
    public synchronized boolean init(Context context, String uri, boolean debug) {
        File saveDir = null;
        // For a zip uri, the third path segment from the end must be a numeric game id. For
        // "/a/42/roms/game.zip" the split gives five fields, and index 2 is "42". A non-numeric
        // segment makes init return false. With fewer than three segments the index is out of
        // range and an exception is thrown.
        if (uri.endsWith(".zip")) {
            String[] fields = uri.split("/");
            int gameId = -1;
            try {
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
            // Any other uri gets a sibling folder named after the file, so "/x/Game.gb" saves into
            // "/x/Game_save".
            String name = Files.getNameWithoutExtension(uri);
            File gameDir = new File(uri).getParentFile();
            saveDir = new File(gameDir, name + "_save");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }

        return _init(context, uri, saveDir.getAbsolutePath(), debug);
    }

    @Override
    public String[] dependencyLibraries(Context context) {
        return new String[] {
            "libgb.so"
        };
    }

    @Override
    public synchronized native Bitmap capture();

    @Override
    public synchronized Object[] step(int[] keypress) {
        // Only pad 0 is used; it goes to the native single-int step overload.
        return step(keypress[0]);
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
    public ControllerThread.PacingMode getControllerType() {
        return ControllerThread.PacingMode.SOUND;
    }

    @Override
    public synchronized void setCheatEnable(String code, boolean enable) {
        Long bmgcId = mCheats.get(code);
        if (bmgcId == null) {
            // The set is created and filled only the first time a string is seen. "A+B" adds two
            // lines to one set, and later calls only change whether the set is enabled.
            bmgcId = createCheatSet();
            mCheats.put(code, bmgcId);

            for (String codeLine : code.split("\\+")) {
                addCheat(bmgcId, codeLine);
            }
        }
        setCheatSetEnable(bmgcId, enable);
    }

    @Override
    public synchronized boolean getCheatEnable(String code) {
        Long bmgcId = mCheats.get(code);
        if (bmgcId == null) {
            return false;
        } else {
            return getCheatSetEnable(bmgcId);
        }
    }

    @Override
    public native void setTurbo(float scale);

    /**
     * The parameter named fdisksys receives the debug flag from init.
     */
    public native boolean _init(Context context, String uri, String saveDir, boolean fdisksys);
    public native Object[] step(int keypress);
    public native long createCheatSet();
    public native void addCheat(long cheatSetId, String code);
    public native void setCheatSetEnable(long id, boolean enable);
    public native boolean getCheatSetEnable(long id);

}
