/*
 * Runs an emulator step by step on its own thread and feeds frames to a view and samples to a
 * paired audio thread. startThreads starts the audio thread first, then this one. run loads native
 * libraries, initializes the emulator, waits until the audio track exists, then loops. Each step
 * forwards turbo changes and input to the emulator, passes samples to the subclass's playSamples,
 * where pacing happens, and posts the frame. pause and unpause share a volatile flag and this
 * object's monitor. shutdown interrupts, joins, then stops audio.
 */
package app.emulator.pacing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;

import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.ui.widget.emulatorview.EmulatorView;

import app.common.AppPrefs;
import app.common.Logger;
import app.common.StarfishUtils;

import app.input.InputState;
import app.util.FpsCounter;

import java.io.File;
import java.util.concurrent.Semaphore;

public abstract class ControllerThread extends Thread {

    private static final String TAG = Logger.tagOf(ControllerThread.class);

    /**
     * Volatile because pause and unpause write it from other threads while the loop reads it.
     */
    private volatile boolean paused;

    private StepListener stepListener;

    /**
     * Emulator to run.
     */
    private IEmulator emulator;
    private String romPath;

    protected boolean debug;
    private InputState input;
    private EmulatorView view;

    private Context context;
    /**
     * Last factor sent to the emulator. It is set to 1 after init, so an input turbo of 1 never
     * calls setTurbo.
     */
    private int turbo;

    private long stepStartTime;
    private FpsCounter fpsCounter;

    /**
     * Null until startThreads runs. Calling start directly would reach awaitReady with no audio
     * thread.
     */
    protected AudioThread audioThread;

    public enum PacingMode {
        SOUND, FPS, NONE,
    }

    /**
     *
     * @param emulatorView the EmulatorView to which the game screens are output.
     * @param inputState the input state of the emulator.
     * @param emulator the Emulator to be run.
     * @param romPath the full path to the ROM's file.
     */
    public ControllerThread(EmulatorView emulatorView, InputState inputState, IEmulator emulator,
                            String romPath, boolean debugMode){
        setName("game_controller_thread");

        debug = debugMode;

        this.romPath = romPath;
        this.emulator = emulator;
        this.input = inputState;
        this.view = emulatorView;

        this.context = this.view.getContext();

        if (debug) {
            // Exists only in debug mode, and every use is guarded by the same flag.
            fpsCounter = new FpsCounter(60);
        }
    }

    /**
     * Loads dependency libraries from the app's native library directory in the listed order,
     * before init. A false result makes run return without destroying the emulator.
     */
    private boolean initEmulator() {
        // Load libraries that must be loaded before initializing the emulator.
        File nativeLibDir = new File(StarfishUtils.getLibDir(context));
        for (String library : emulator.dependencyLibraries(context)) {
            System.load(new File(nativeLibDir, library).getAbsolutePath());
        }

        if (!emulator.init(context, romPath, false)) {
            Logger.error(TAG, "emulator init failed");
            return false;
        }

        turbo = 1;

        return true;
    }

    /**
     * Pause is checked before every step. The loop ends only when a blocking call throws
     * InterruptedException.
     */
    private void runLoop() throws InterruptedException {
        while (true) {
            synchronized (this) {
                waitWhilePaused();
            }

            runStep();
        }
    }

    private void runStep() throws InterruptedException {
        if (stepListener != null) {
            stepListener.beforeStep();
        }

        if (debug) {
            stepStartTime = System.currentTimeMillis();
        }

        int inputTurbo = input.getTurbo();
        // Only positive values that differ are forwarded. With turbo 1 and input 2, setTurbo(2)
        // runs once; later steps reading 2 skip it, and 0 keeps the old factor.
        if (inputTurbo > 0 && inputTurbo != turbo) {
            turbo = inputTurbo;
            emulator.setTurbo(turbo);
        }

        // Index 0 holds the frame and index 1 the samples. A null result skips output and timing
        // for this step.
        Object[] stepOutput = emulator.step(input.getInput());
        if (stepOutput == null) {
            return;
        }

        short[] samples = (short[]) stepOutput[1];
        // Runs before the frame is posted, so any pacing wait in playSamples delays display too.
        playSamples(samples);

        Bitmap bitmap = (Bitmap) stepOutput[0];
        if (bitmap != null) {
            view.setFrame(bitmap);
        }

        if (debug) {
            long timing = System.currentTimeMillis() - stepStartTime;

            fpsCounter.tick();
            view.setFrameTiming(timing, fpsCounter.getFps());
        }
    }

    /**
     * Caller holds the monitor. The loop re-checks the flag after every wakeup, and the track is
     * paused around each wait.
     */
    private void waitWhilePaused() throws InterruptedException {
        while (paused) {
            audioThread.pausePlayback();
            wait();
            audioThread.startPlayback();
        }
    }

    public void startThreads() {
        audioThread = createAudioThread();
        audioThread.start();

        start();
    }

    public void unpause() {
        // Cleared before notify so the woken loop sees false and leaves waitWhilePaused.
        paused = false;
        synchronized (this) {
            notify();
        }
    }

    /**
     * Stops this thread running and suspends the current thread until it has stopped.
     */
    public void shutdown() {
        // join blocks until run has returned and the emulator is destroyed. Only then is the audio
        // thread interrupted, which releases its track.
        interrupt();

        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        audioThread.interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

        if (!initEmulator()) {
            return;
        }

        try {
            // Blocks until the audio thread has created and started its track, so pausePlayback
            // and subclass writes have a track.
            audioThread.awaitReady();
            runLoop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        destroyEmulator();
    }

    private void destroyEmulator() {
        emulator.destroy();
    }

    public void setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    protected abstract void playSamples(short[] samples) throws InterruptedException;

    /**
     * Takes effect at the start of the next step; a step in progress finishes first.
     */
    public void pause() {
        paused = true;
    }

    protected abstract AudioThread createAudioThread();

    /**
     * Owns the AudioTrack and uses the outer emulator's audio format and the outer context.
     */
    protected abstract class AudioThread
            extends Thread
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        private AudioTrack track;

        /**
         * Bytes from getMinBufferSize, set in run before ready is released. Subclasses halve it
         * for 16-bit sample counts.
         */
        protected int bufferSize;

        /**
         * Starts with no permits and gets one release, so exactly one awaitReady call returns.
         */
        private Semaphore ready = new Semaphore(0);

        public AudioThread() {
        }

        private void setVolume(boolean enabled) {
            // Disabled sound plays at zero volume; the track keeps running.
            float volume = enabled ? AudioTrack.getMaxVolume() : 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                track.setVolume(volume);
            } else {
                //noinspection deprecation
                track.setStereoVolume(volume, volume);
            }
        }

        /**
         * Called in an endless loop on this thread. An InterruptedException ends the thread and
         * releases the track.
         */
        public abstract void writeBuffer(AudioTrack track) throws InterruptedException;

        public abstract void enqueue(short[] samples);

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

            bufferSize = AudioTrack.getMinBufferSize(emulator.getAudioSample(), emulator.getAudioChannel(),
                    AudioFormat.ENCODING_PCM_16BIT);

            track = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    emulator.getAudioSample(),
                    emulator.getAudioChannel(),
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
            track.play();

            setVolume(AppPrefs.isSoundEnabled(context));
            AppPrefs.registerPrefsListener(context, this);

            ready.release();

            try {
                //noinspection InfiniteLoopStatement
                while (true) {
                    writeBuffer(track);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();

                // Cleanup runs only on the interrupt path, the loop's only exit.
                AppPrefs.unregisterPrefsListener(context, this);

                track.stop();
                track.release();
                track = null;
            }
        }

        public void startPlayback() {
            track.play();
        }

        public void awaitReady() throws InterruptedException {
            ready.acquire();
        }

        public void pausePlayback() {
            track.pause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any preference change re-reads the sound flag, whatever the key.
            setVolume(AppPrefs.isSoundEnabled(context));
        }

    }

    public interface StepListener {

        void beforeStep();

    }
}
