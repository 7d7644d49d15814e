/*
 * Runs emulator steps without pacing delays. A frame rate measured once early on decides how the
 * audio thread writes samples. Below 55 fps, sample arrays are repacked into writes of the minimum
 * buffer size. At 55 or more, each array is written as it arrives.
 */
package app.emulator.pacing;

import android.media.AudioTrack;

import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.ui.widget.emulatorview.EmulatorView;

import app.input.InputState;
import app.util.FpsCounter;

import java.util.concurrent.ArrayBlockingQueue;

public class NoneController extends ControllerThread {

    /**
     * Volatile because the emulator thread writes it while the audio thread reads it.
     */
    private volatile boolean queueAudio = true;
    private int frameCount = 0;
    /**
     * Separate from the base class's debug counter and always created, whatever the debug mode.
     */
    private FpsCounter fpsCounter;

    /**
     *
     * @param emulatorView The EmulatorView to which the game screens are output.
     * @param inputState   The input state of the emulator.
     * @param emulator     The Emulator to be run.
     * @param romPath      The full path to the ROM's file.
     * @param debugMode    Whether to collect and show frame timing.
     */
    public NoneController(EmulatorView emulatorView, InputState inputState, IEmulator emulator,
                          String romPath, boolean debugMode) {
        super(emulatorView, inputState, emulator, romPath, debugMode);
        fpsCounter = new FpsCounter();
    }

    @Override
    protected void playSamples(short[] samples) {
        if (samples != null && samples.length != 0) {
            audioThread.enqueue(samples);
        }

        // Measure the frame rate between frames 600 and 800, then pick the audio write mode from it.
        if (++frameCount == 600) {
            fpsCounter.reset();
        } else if (frameCount < 800) {
            fpsCounter.tick();
        } else if (frameCount == 800) {
            // Read once at frame 800. Frames from 801 up to the int limit match no branch, so the
            // mode is fixed from then on.
            int fps = fpsCounter.getFps();

            // 55 or more switches to direct writes; a slower rate keeps batching.
            queueAudio = (fps >= 55 ? false : true);
        }
    }

    @Override
    protected AudioThread createAudioThread() {
        return new NoneThread();
    }

    private class NoneThread extends AudioThread {
        private ArrayBlockingQueue queue;

        public NoneThread() {
            super();
            setName("NoneController_SoundThread");

            queue = new ArrayBlockingQueue<short[]>(5);
        }

        /**
         * Same repacking loop as the fixed-rate controller. It also exits when queueAudio turns
         * false, checked once per iteration, so a blocked take delays the switch.
         */
        private void writeQueuedBuffers(AudioTrack track) throws InterruptedException {
            short[] buffer = new short[bufferSize / 2];

            short[] data = (short[]) queue.take();
            int offset = 0;
            int remaining = 0;

            while (queueAudio) {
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

            // Flushes the partial buffer and the unconsumed rest of the current array, so
            // switching modes loses no queued samples.
            track.write(buffer, 0, remaining);
            track.write(data, offset, data.length - offset);
        }

        private void writeSingleBuffer(AudioTrack track) throws InterruptedException {
            // One array per call, so write size follows whatever length the emulator produced.
            short[] data = (short[]) queue.take();
            track.write(data, 0, data.length);
        }

        @Override
        public void writeBuffer(AudioTrack track) throws InterruptedException {
            // Mode is read at each call, but writeQueuedBuffers stays inside its own loop until
            // the flag clears.
            if (queueAudio) {
                writeQueuedBuffers(track);
            } else {
                writeSingleBuffer(track);
            }
        }

        @Override
        public void enqueue(short[] samples) {
            // Drops the array when 5 are already pending.
            queue.offer(samples);
        }

    }
}
