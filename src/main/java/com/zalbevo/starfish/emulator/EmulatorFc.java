/*
 * Adapts a two-pad native core to the emulator interface, adding turbo buttons and text cheats on
 * the Java side. In step, a turbo flag on a pad replaces that pad's plain A or B bit with a press
 * that alternates from frame to frame, and then both pads go to the native step. Each cheat string
 * is parsed once into native cheat ids, cached by the whole string, and later switched through
 * toggleCheat, which reports the state after each flip. The methods that touch native or cheat
 * state are synchronized on the instance, so cheat changes and frame steps never interleave.
 */
package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.common.StarfishUtils;

import app.emulator.pacing.ControllerThread;

import java.io.File;
import java.util.HashMap;

public class EmulatorFc extends IEmulator.Emulator {

    public static final String BIOS_FILE_NAME = "disksys.rom";
    public static final int GAMEPAD_COUNT = 2;

    private native boolean _init(Context context, String libDir, String dataDir, boolean fdisksys);
    private native Object[] _step(int pad0keypress, int pad1keypress);
    private native int addCheat(String code, int address, int value, int compare, int n);
    private native boolean toggleCheat(int id);

    private class RepeatButton {

        /**
         * With a duration of 1, getValue flips mActive on every call, so successive calls yield
         * value, 0, value, 0 and so on.
         */
        private static final int KEY_DURATION = 1;

        private int mValue;
        private int mCounter;
        private boolean mActive;

        RepeatButton(int v) {
            mValue = v;
        }

        /**
         * Counts calls and flips the active flag once the count reaches KEY_DURATION. It returns
         * mValue while active and 0 otherwise; for example, new RepeatButton(2) gives 2, 0, 2 on
         * its first three calls.
         */
        int getValue() {
            int ret = 0;
            mCounter++;
            if (mCounter >= KEY_DURATION) {
                mCounter = 0;
                mActive = !mActive;
            } if (mActive) {
                ret = mValue;
            }
            return ret;
        }

    }

    private class GamePadRepeatButtons {

        /**
         * The values 1 and 2 are the same plain A and B bits that step clears before it ORs in the
         * alternating press.
         */
        private RepeatButton rBtnA = new RepeatButton(1);
        private RepeatButton rBtnB = new RepeatButton(2);

    }

    /**
     * Holds one turbo pair per pad, indexed by pad number and filled by the constructor; the state
     * carries across frames so the alternation continues.
     */
    private GamePadRepeatButtons[] mRepeatBtns = new GamePadRepeatButtons[GAMEPAD_COUNT];
    /**
     * Maps the full cheat string to the native ids of its "-" separated parts, in order.
     */
    private HashMap<String, Integer[]> mCheats = new HashMap<String, Integer[]>();

    public EmulatorFc() {
        for (int i = 0; i < GAMEPAD_COUNT; i++) {
            mRepeatBtns[i] = new GamePadRepeatButtons();
        }
    }

    @Override
    public synchronized boolean init(Context context, String uri, boolean debug) {
        File srmDir = StarfishUtils.getEmulatorFile(context, "FC");
        // The per-core directory goes in as the second argument and the game uri as the third; the
        // debug flag fills the last boolean.
        return _init(context, srmDir.getAbsolutePath(), uri, debug);
    }

    @Override
    public String[] dependencyLibraries(Context context) {
        return new String[] {
            "libfc.so"
        };
    }

    @Override
    public synchronized native Bitmap capture();

    @Override
    public synchronized Object[] step(int keypress[]) {
        // Handle repeat button presses: the turbo flags (0x100 for A, 0x200 for B)
        // replace the plain button bit with an alternating press
        for (int i = 0; i < GAMEPAD_COUNT; i++) {
            // For example, 0x101 becomes 0x101 or 0x100 on alternate frames. The 0x100 and 0x200
            // flags themselves are left set, and the caller's array is rewritten in place, so it
            // needs at least two entries.
            if ((keypress[i] & 0x100) != 0) {
                keypress[i] &= ~1;
                keypress[i] |= mRepeatBtns[i].rBtnA.getValue();
            }
            if ((keypress[i] & 0x200) != 0) {
                keypress[i] &= ~2;
                keypress[i] |= mRepeatBtns[i].rBtnB.getValue();
            }
        }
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

    /**
     * Registers each "-" separated part. It returns null for an empty code or as soon as one part
     * is invalid; for example, "S:10:FF-SC:20:01:02" gives two ids.
     */
    private Integer[] addCheat(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String[] cheats = code.split("-");
        Integer[] ret = new Integer[cheats.length];
        for (int i = 0; i < cheats.length; i++) {
            ret[i] = addSingleCheat(cheats[i]);
            if (ret[i] == -1) {
                return null;
            }
        }
        return ret;
    }

    /**
     * Accepts "S:addr:value" (compare passed as -1) or "SC:addr:value:compare", with hex fields.
     * For example, "SC:0700:FF:01" gives address 1792, value 255 and compare 1. A field that is
     * not valid hex throws NumberFormatException out of this method.
     */
    private int addSingleCheat(String code) {
        String[] fields = code.split(":");

        boolean valid = fields[0].equals("S") && fields.length == 3;
        valid |= fields[0].equals("SC") && fields.length == 4;

        if (!valid) {
            return -1;
        }

        return addCheat(code,
            Integer.parseInt(fields[1], 16),
            Integer.parseInt(fields[2], 16),
            fields.length == 3 ? -1 : Integer.parseInt(fields[3], 16),
            1);
    }

    @Override
    public synchronized void setCheatEnable(String code, boolean enable) {
        // Looking up the cache first keeps the same code from being registered with the native
        // side twice.
        Integer[] cheatIds = mCheats.get(code);
        if (cheatIds == null) {
            cheatIds = addCheat(code);
            if (cheatIds == null) {
                return;
            }
            mCheats.put(code, cheatIds);
        }

        for (int id : cheatIds) {
            // toggleCheat flips the cheat and returns the new state. If that state differs from
            // the one wanted, a second flip restores it, so each id ends up at enable.
            if (enable != toggleCheat(id)) {
                toggleCheat(id);
            }
        }
    }

    @Override
    public synchronized boolean getCheatEnable(String code) {
        Integer[] cheatIds = mCheats.get(code);
        if (cheatIds == null) {
            return false;
        } else {
            // Reads the state without changing it by flipping twice and returning the result of
            // the second flip. Only the first id of the code is checked.
            toggleCheat(cheatIds[0]);
            return toggleCheat(cheatIds[0]);
        }
    }

}
