package app.emulator.pacing;

import android.media.AudioTrack;

import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.ui.widget.emulatorview.EmulatorView;

import app.input.InputState;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Audio output paces the loop: each step hands over one array and waits for the previous one to be
 * written.
 */
public class SoundController extends ControllerThread {

    private Semaphore samplesReady, bufferFree;

    /**
     * @param emulatorView The EmulatorView to which the game screens are output.
     * @param inputState   The input state of the emulator.
     * @param emulator     The Emulator to be run.
     * @param romPath      The full path to the ROM's file.
     * @param debugMode    Whether to collect and show frame timing.
     */
    public SoundController(EmulatorView emulatorView, InputState inputState, IEmulator emulator,
                           String romPath, boolean debugMode) {
        super(emulatorView, inputState, emulator, romPath, debugMode);

        samplesReady = new Semaphore(0);
        // Both start at zero, so the first playSamples waits the full 180 ms.
        bufferFree = new Semaphore(0);
    }

    @Override
    protected void playSamples(short[] samples) throws InterruptedException {
        // Empty or null samples skip the wait, so such steps are not paced.
        if (samplesReady == null || samples == null || samples.length == 0) {
            return;
        }

        // On timeout the step proceeds anyway; the result is ignored, so one wait is at most 180
        // ms.
        bufferFree.tryAcquire(180, TimeUnit.MILLISECONDS);
        audioThread.enqueue(samples);
        samplesReady.release();
    }

    @Override
    protected AudioThread createAudioThread() {
        return new SoundThread();
    }

    private class SoundThread extends AudioThread {

        /**
         * Single-slot handoff. The samplesReady release and acquire make the write visible to the
         * audio thread.
         */
        private short[] queuedSamples;

        public SoundThread() {
            super();
            setName("SoundController_SoundThread");
        }

        @Override
        public void writeBuffer(AudioTrack track) throws InterruptedException {
            samplesReady.acquire();
            // In stream mode this blocks until the track accepts every sample, which throttles the
            // emulator.
            track.write(queuedSamples, 0, queuedSamples.length);
            bufferFree.release();
        }

        @Override
        public void enqueue(short[] samples) {
            queuedSamples = samples;
        }
    }
}
