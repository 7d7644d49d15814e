package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;

import app.emulator.pacing.ControllerThread;

/**
 * Emulator interface
 */
public interface IEmulator {
    /**
     * Init emulator.
     */
    boolean init(Context context, String romPath, boolean slowMode);

    /**
     * Get the native libraries the emulator depends on.
     */
    String[] dependencyLibraries(Context context);

    /**
     * Run for one frame.
     */
    Object[] step(int[] keys);

    /**
     * Destroy emulator.
     */
    void destroy();

    /**
     * Reset emulator.
     */
    void reset();

    /**
     * Capture screen.
     */
    Bitmap capture();

    /**
     * Get state.
     */
    byte[] getState();

    /**
     * Set state.
     */
    void setState(byte[] state);

    /**
     * Get sample rate.
     */
    int getAudioSample();

    /**
     * Get channel configuration.
     */
    int getAudioChannel();

    /**
     * Get timing controller mode.
     */
    ControllerThread.PacingMode getControllerType();

    /**
     * Get gamepad count.
     */
    int getGamepadCount();

    /**
     * Set turbo mode.
     */
    void setTurbo(float factor);

    /**
     * Enable or disable a cheat.
     */
    void setCheatEnable(String cheat, boolean enable);

    /**
     * Get cheat enable.
     */
    boolean getCheatEnable(String cheat);

    /**
     * Set load callback.
     */
    void setLoadCallback(RomLoadCallback callback);

    /**
     * Emulator base implementation.
     */
    abstract class Emulator implements IEmulator {
        /**
         * Defaults that subclasses override as needed: 44100 Hz, stereo output, one gamepad.
         */
        @Override
        public int getAudioSample() {
            return 44100;
        }

        @Override
        public int getAudioChannel() {
            return AudioFormat.CHANNEL_OUT_STEREO;
        }

        @Override
        public int getGamepadCount() {
            return 1;
        }

        /**
         * Turbo, cheats and load callbacks are ignored by default. getCheatEnable stays false,
         * consistent with setCheatEnable doing nothing.
         */
        @Override
        public void setTurbo(float factor) {
        }

        @Override
        public void setCheatEnable(String cheat, boolean enable) {
        }

        @Override
        public boolean getCheatEnable(String cheat) {
            return false;
        }

        @Override
        public void setLoadCallback(RomLoadCallback callback) {
        }

        /**
         * Returns an empty array rather than null, so callers can read the frame result without a
         * null check.
         */
        @Override
        public Object[] step(int[] keys) {
            return new Object[0];
        }
    }

    /**
     * Rom load callback.
     */
    interface RomLoadCallback {
        void loadStart();

        void loadProgress(int progress);

        void loadFinish();
    }
}
