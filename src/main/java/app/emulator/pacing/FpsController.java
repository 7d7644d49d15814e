/*
 * Paces the emulator to a fixed frame interval by sleeping after each step's samples are queued.
 * Queued sample arrays are repacked on the audio thread into track writes of the minimum buffer
 * size.
 */
package app.emulator.pacing;

import android.media.AudioTrack;

import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.ui.widget.emulatorview.EmulatorView;

import app.common.Logger;

import app.input.InputState;

import java.util.concurrent.ArrayBlockingQueue;

public class FpsController extends ControllerThread {

    private static final String TAG =
            Logger.tagOf(FpsController.class);

    /**
     * Integer division gives 16 ms, so the target is about 62.5 frames per second, not 60.
     */
    int frameIntervalMs = 1000 / 60;

    long sleepMs = 0;
    long lastFrameTime = 0;
    /**
     * @param emulatorView The EmulatorView to which the game screens are output.
     * @param inputState   The input state of the emulator.
     * @param emulator     The Emulator to be run.
     * @param romPath      The full path to the ROM's file.
     * @param debugMode    Whether to collect and show frame timing.
     */
    public FpsController(EmulatorView emulatorView, InputState inputState, IEmulator emulator,
                         String romPath, boolean debugMode) {
        super(emulatorView, inputState, emulator, romPath, debugMode);
    }

    @Override
    protected void playSamples(short[] samples) throws InterruptedException {
        if (samples != null && samples.length != 0) {
            audioThread.enqueue(samples);
        }

        // Subtracts time since the previous pacing ended. A step taking 10 ms gives 16 − 10 = 6 ms
        // of sleep. On the first call lastFrameTime is 0, so the result is negative and there is
        // no sleep.
        sleepMs = frameIntervalMs - (System.currentTimeMillis() - lastFrameTime);

        if (sleepMs > 0) {
            if (debug) {
                Logger.verbose(TAG, "sleep: %d", sleepMs);
            }

            Thread.sleep(sleepMs);
        }

        // Taken after sleeping, so the next interval counts from the end of this frame's pacing.
        lastFrameTime = System.currentTimeMillis();
    }

    @Override
    protected AudioThread createAudioThread() {
        return new FpsThread();
    }

    private class FpsThread extends AudioThread {

        /**
         * Holds at most 5 pending arrays.
         */
        private ArrayBlockingQueue queue;

        public FpsThread() {
            super();
            setName("FpsController_SoundThread");

            queue = new ArrayBlockingQueue<short[]>(5);
        }

        @Override
        public void writeBuffer(AudioTrack track) throws InterruptedException {
            // bufferSize is in bytes; halving it gives a count of 16-bit samples.
            short[] buffer = new short[bufferSize / 2];

            short[] data = (short[]) queue.take();
            int offset = 0;
            int remaining = 0;

            // Fills the buffer from successive arrays, carrying leftovers across arrays. With a
            // 1024-sample buffer and 800-sample arrays, the first write takes 800 + 224 and the
            // next starts with the remaining 576. Only an interrupted take ends it.
            while (true) {
                int toCopy = Math.min(
                    data.length - offset,
                    buffer.length - remaining
                );

                System.arraycopy(data, offset, buffer, remaining, toCopy);

                remaining += toCopy;
                offset += toCopy;

                if (offset == data.length) {
                    data = (short[]) queue.take();
                    offset = 0;
                }

                if (buffer.length == remaining) {
                    track.write(buffer, 0, buffer.length);
                    remaining = 0;
                }
            }

        }

        @Override
        public void enqueue(short[] samples) {
            // offer drops the array when 5 are pending, so the emulator thread never blocks here.
            queue.offer(samples);
        }
    }
}
