/*
 * Wraps a core that is driven through an injected core fragment and preference objects rather than
 * through init. setN64Stuff must run before capture, getState or setState, because they
 * dereference the prefs and fragment. Screenshots and save states travel through files: the target
 * directory is cleared, the fragment is asked to write, a paused core is briefly resumed, the file
 * is polled for up to about one second, and a ".lock" sibling is waited on for up to 1.5 seconds
 * before the file is read. Failures are printed and give null.
 */
package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.common.Logger;
import app.common.StarfishUtils;

import app.emulator.pacing.ControllerThread;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import paulscode.android.mupen64plusae.jni.CoreFragment;

import paulscode.android.mupen64plusae.persistent.AppData;
import paulscode.android.mupen64plusae.persistent.GamePrefs;
import paulscode.android.mupen64plusae.persistent.GlobalPrefs;

public class EmulatorN64 extends IEmulator.Emulator {

    public static final String ASSETS_FILE_NAME = "assets";

    private static final String TAG = "EmulatorN64";

    private int mGameId;
    private String mGamePath;
    private AppData mAppData;
    private GlobalPrefs mGlobalPrefs;
    private GamePrefs mGamePrefs;
    private CoreFragment mCoreFragment;

    public void setN64Stuff(int gameId, String gamePath, AppData appdata,
                            GlobalPrefs gpref, GamePrefs prefs, CoreFragment coreFragment) {
        mGameId = gameId;
        mGamePath = gamePath;
        mAppData = appdata;
        mGlobalPrefs = gpref;
        mGamePrefs = prefs;
        mCoreFragment = coreFragment;
    }

    public String getCheatCrc() {
        // crc is parsed as a decimal Integer and printed in hex. A name of "Super Game" with crc
        // "255" gives "Super-Game-C:ff".
        String strCrc = Integer.toHexString(Integer.valueOf(mGamePrefs.crc));
        return mGamePrefs.name.replace(" ", "-") + "-C:" + strCrc;
    }

    private void loadState(byte[] stateData) throws IOException, InterruptedException {
        File stateFile = new File(mGamePrefs.stateDir, "state.sav");

        Files.write(stateData, stateFile);
        // Fixed 600 ms wait between writing the file and asking the core to load it, which blocks
        // the calling thread.
        Thread.sleep(600);
        mCoreFragment.loadState(stateFile);
    }

    private byte[] saveState() throws InterruptedException, IOException {
        File stateDir = new File(mGamePrefs.stateDir);
        // Clearing the directory first means the existence check below can only see the file
        // written by this save.
        File[] oldFiles = stateDir.listFiles();
        if (oldFiles != null) {
            for (File f : oldFiles) {
                StarfishUtils.deleteRecursive(f);
            }
        }
        File stateFile = new File(stateDir, "state.sav");
        mCoreFragment.saveState(stateFile.getAbsolutePath());
        boolean resumed = mCoreFragment.isResumed();
        // If the core was paused, it is resumed after 100 ms so it can write the file, then paused
        // again below. The caller's pause state is kept either way.
        if (!resumed) {
            Thread.sleep(100);
            mCoreFragment.resumeEmulator();
        }
        long startTime = System.currentTimeMillis();
        // Polls every 10 ms and gives up after more than 1000 ms. If the file never appears, the
        // method returns null.
        while (!stateFile.exists()) {
            Thread.sleep(10);
            if (System.currentTimeMillis() - startTime > 1000) {
                break;
            }
        }
        if (!resumed) {
            mCoreFragment.pauseEmulator();
        }
        if (stateFile.exists()) {
            startTime = System.currentTimeMillis();
            File lockFile = new File(stateFile.getAbsoluteFile() + ".lock");
            // Waits in 50 ms steps while the lock file is present, for up to 1500 ms from when the
            // file was first seen.
            while (true) {
                Logger.verbose(TAG, "wait state lock");
                if (lockFile.exists()) {
                    Thread.sleep(50);
                    if (System.currentTimeMillis() - startTime <= 1500) {
                        continue;
                    }
                }
                // The file is read even if the lock is still there after the timeout
                return Files.toByteArray(stateFile);
            }
        }
        return null;
    }

    private Bitmap screenShot() throws InterruptedException {
        File screenshotDir = new File(mGamePrefs.screenshotDir);
        File[] oldFiles = screenshotDir.listFiles();
        if (oldFiles != null) {
            for (File f : oldFiles) {
                StarfishUtils.deleteRecursive(f);
            }
        }
        // Old screenshots are removed first so only the new screenshot.png can satisfy the wait.
        mCoreFragment.screenshot();

        boolean resumed = mCoreFragment.isResumed();
        if (!resumed) {
            Thread.sleep(100);
            mCoreFragment.resumeEmulator();
        }
        File imgFile = new File(screenshotDir, "screenshot.png");
        long startTime = System.currentTimeMillis();
        while (!imgFile.exists()) {
            Thread.sleep(10);
            if (System.currentTimeMillis() - startTime > 1000) {
                break;
            }
        }
        if (!resumed) {
            mCoreFragment.pauseEmulator();
        }
        if (imgFile.exists()) {
            startTime = System.currentTimeMillis();
            File lockFile = new File(imgFile.getAbsoluteFile() + ".lock");
            while (true) {
                Logger.verbose(TAG, "wait shot lock");
                // Unlike saveState, a lock still present after 1500 ms ends the loop and gives
                // null instead of reading the file.
                if (lockFile.exists()) {
                    Thread.sleep(50);
                    if (System.currentTimeMillis() - startTime > 1500) {
                        break;
                    }
                    continue;
                }
                // BitmapFactory.decodeFile returns null if the file cannot be decoded.
                return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }
        }
        return null;
    }

    @Override
    public boolean init(Context context, String uri, boolean debug) {
        // Always false; this class gets its game and core from setN64Stuff instead.
        return false;
    }

    @Override
    public String[] dependencyLibraries(Context context) {
        return new String[] {
            "libmupen64plus-core.so"
        };
    }

    @Override
    public Bitmap capture() {
        try {
            return screenShot();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public byte[] getState() {
        try {
            return saveState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setState(byte[] state) {
        try {
            loadState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public ControllerThread.PacingMode getControllerType() {
        // No pacing mode is given for this core.
        return null;
    }

}
