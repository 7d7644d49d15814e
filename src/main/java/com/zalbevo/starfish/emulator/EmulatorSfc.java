/*
 * Emulator whose frame stepping, save states, reset, screen capture and cheats are all carried out
 * by native methods of this instance. Every native method is synchronized, so those calls take the
 * instance lock and run one at a time. Cheat strings are split into codes that are registered
 * natively, and the returned ids are cached per string. Enabling or querying a cheat works through
 * those cached ids.
 */
package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;

import app.emulator.pacing.ControllerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmulatorSfc extends IEmulator.Emulator {
    /**
     * Two pads match step, which passes keys[0] and keys[1] to the native frame call.
     */
    private static final int GAMEPAD_COUNT = 2;
    /**
     * Keyed by the whole cheat string as passed in. Each value holds the native ids that addCheat
     * returned for its dash-separated parts.
     */
    private Map<String, List<Integer>> mCheats = new HashMap<>();

    @Override
    public synchronized native boolean init(Context context, String romPath, boolean slowMode);

    @Override
    public String[] dependencyLibraries(Context context) {
        return new String[]{
                "libsfc.so"
        };
    }

    @Override
    public Object[] step(int[] keys) {
        // keys needs at least two elements, one per gamepad, or the array access throws
        // ArrayIndexOutOfBoundsException.
        return _step(keys[0], keys[1]);
    }

    @Override
    public void setCheatEnable(String cheat, boolean enable) {
        List<Integer> ids = mCheats.get(cheat);
        // The first call for a string registers it. For example "AAA-BBB" splits into "AAA" and
        // "BBB", each goes to addCheat, and ids of -1 are dropped. An empty list is still cached,
        // so later calls for that string register nothing and toggle nothing.
        if (ids == null) {
            ids = new ArrayList<>();
            String[] codes = cheat.split("-");
            for (String code : codes) {
                int id = addCheat(code);
                if (-1 == id) {
                    continue;
                }
                ids.add(id);
            }
            mCheats.put(cheat, ids);
        }
        for (int id : ids) {
            // Resolves to the private native (int, boolean) overload, not back to this method.
            setCheatEnable(id, enable);
        }
    }

    @Override
    public boolean getCheatEnable(String cheat) {
        List<Integer> ids = mCheats.get(cheat);
        // Null means the string was never passed to setCheatEnable. Empty means every code was
        // rejected. Only the first id is read, because setCheatEnable toggles all ids of a string
        // together.
        if (ids == null || ids.size() == 0) {
            return false;
        } else {
            return getCheatEnable(ids.get(0));
        }
    }

    @Override
    public int getGamepadCount() {
        return GAMEPAD_COUNT;
    }

    /**
     * Get sample rate.
     */
    @Override
    public int getAudioSample() {
        // Overrides the 44100 default in the base class.
        return 32040;
    }

    @Override
    public ControllerThread.PacingMode getControllerType() {
        return ControllerThread.PacingMode.FPS;
    }

    private synchronized native Object[] _step(int keys0, int keys1);

    @Override
    public synchronized native void destroy();

    @Override
    public synchronized native void reset();

    @Override
    public synchronized native Bitmap capture();

    @Override
    public synchronized native byte[] getState();

    @Override
    public synchronized native void setState(byte[] stateBuffer);

    private synchronized native void setCheatEnable(int cheatId, boolean enable);

    private synchronized native boolean getCheatEnable(int cheatId);

    /**
     * A return of -1 is treated by setCheatEnable as a rejected code.
     */
    private synchronized native int addCheat(String cheatCode);
}
