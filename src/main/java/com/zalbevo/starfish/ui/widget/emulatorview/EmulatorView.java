/*
 * Shows an emulator's frames and routes touch, key and motion input to it. Loading a ROM by path
 * or by library index stores the emulator name and path, then registers the view with its activity
 * lifecycle. ON_CREATE then builds the input chain (composite source, turbo adapter, super button,
 * gamepad) and starts a controller thread. The controller pushes bitmaps through setFrame and
 * timings through setFrameTiming. onDraw paints the latest frame scaled into the view, the input
 * overlay and, in debug mode, memory and FPS text. Pause, resume and destroy pause, resume and
 * shut down the controller.
 */
package com.zalbevo.starfish.ui.widget.emulatorview;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Debug;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import app.emulator.pacing.ControllerFactory;
import app.emulator.pacing.ControllerThread;
import app.overlay.WidgetPreferences;
import app.view.ViewExtensionsKt;

import gamepad.GamepadView;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.ui.ButtonAssetDownloadActivity;
import com.zalbevo.starfish.ui.vm.LayoutConfigModel;
import com.zalbevo.starfish.ui.widget.emulatorview.input.source.CompositeInputSource;
import com.zalbevo.starfish.ui.widget.emulatorview.input.source.InputSuperButton;
import com.zalbevo.starfish.ui.widget.emulatorview.input.source.InputTurboAdapter;
import com.zalbevo.starfish.util.GameHelper;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import app.util.FpsCounter;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Lambda;

public final class EmulatorView extends View implements LifecycleObserver {

    private static void ignoreError(Throwable it) {
    }
    /**
     * Read once in the constructor; fpsMonitor and debugPaint exist only when it is true, which is
     * why onDraw is the only caller of drawDebugInfo and checks it first.
     */
    private final boolean debugEnabled;
    /**
     * Timing values stored by setFrameTiming; they are read only for the debug overlay text.
     */
    private long stepTime;
    private int stepFps;
    private FpsCounter fpsMonitor;
    private Paint debugPaint;
    private Bitmap currentFrame;
    /**
     * Both rects are reused on every draw so drawFrame allocates nothing per frame.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final Paint framePaint = new Paint();
    private LayoutConfigModel.ViewportConfig layoutConfig;

    /**
     * Handed to CompositeInputSource so the input layer can request a redraw of the whole view or
     * only a dirty rect.
     */
    private final Function1 invalidator = new InvalidateAction(this);

    private ControllerThread controller;
    private CompositeInputSource inputSource;
    private InputTurboAdapter inputAdapter;
    private InputSuperButton superButton;
    private GamepadView gamepadView;

    public final void sendKeyEvent(KeyEvent event) {
        CompositeInputSource source = this.inputSource;
        if (source != null) {
            source.handleKeyEvent(event);
        }

    }

    public final void sendMotionEvent(MotionEvent event) {
        CompositeInputSource source = this.inputSource;
        if (source != null) {
            source.handleMotionEvent(event);
        }

    }

    /**
     * Set by setRomSource before the view observes the lifecycle; onCreate reads all three, and
     * romIndex stays -1 when the ROM was given by path.
     */
    private String emulator;
    private String romPath;
    private int romIndex;

    public Map paramMap = new LinkedHashMap();

    /**
     * Only valid in debug mode, where the constructor created fpsMonitor and debugPaint; each call
     * ticks the counter, so the FPS shown counts onDraw calls.
     */
    private final void drawDebugInfo(Canvas canvas) {
        FpsCounter fpsMonitor = this.fpsMonitor;
        fpsMonitor.tick();

        String msg;
        String fpsMsg = String.format("Fps:%d  StepFps:%d  StepTime:%d", Arrays.copyOf(new Object[]{fpsMonitor.getFps(), this.stepFps, this.stepTime}, 3));
        canvas.drawText(fpsMsg, 100.0F, 100.0F, this.debugPaint);
        Runtime rt = Runtime.getRuntime();
        long vmHeap = rt.totalMemory();
        long vmAllocated = rt.totalMemory() - rt.freeMemory();
        long vmLimit = rt.maxMemory();

        String vmMsg = String.format("vmHeap:%s vmAllocated:%s vmLimit:%s", Arrays.copyOf(new Object[]{StarfishUtils.formatSize(vmHeap), StarfishUtils.formatSize(vmAllocated), StarfishUtils.formatSize(vmLimit)}, 3));
        canvas.drawText(vmMsg, 100.0F, 150.0F, this.debugPaint);
        long nHeap = Debug.getNativeHeapSize();
        long nAlloc = Debug.getNativeHeapAllocatedSize();
        long nFree = Debug.getNativeHeapFreeSize();

        String naMsg = String.format("nativeHeap:%s, nativeAllocated:%s nativeFree:%s", Arrays.copyOf(new Object[]{StarfishUtils.formatSize(nHeap), StarfishUtils.formatSize(nAlloc), StarfishUtils.formatSize(nFree)}, 3));
        canvas.drawText(naMsg, 100.0F, 200.0F, this.debugPaint);
        msg = this.getContext().getString(R.string.debug_info_tip);
        canvas.drawText(msg, 100.0F, 250.0F, this.debugPaint);
    }

    private final void setRomSource(int romIndex, String emulator, String romPath) {
        this.romIndex = romIndex;
        this.emulator = emulator;
        this.romPath = romPath;
        // Fields are set before addObserver because androidx replays the missed lifecycle events
        // to a new observer, so onCreate may run right away and must already see the emulator and
        // path.
        Lifecycle lifecycle = ViewExtensionsKt.findActivityLifecycle(this);

        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }

    }

    public final void loadRom(String emulator, String romPath) {
        this.setRomSource(-1, emulator, romPath);
    }

    public final void loadRomByIndex(int index) {
        // Query errors are dropped, so a failed lookup leaves the view without a ROM and no
        // lifecycle observer.
        GameHelper.queryGameAsync(this.getContext(), index)
                .subscribe(cursor -> {
                    onRomCursorLoaded(this, index, (Cursor) cursor);
                }, error -> ignoreError((Throwable) error));
    }

    /**
     * A null cursor means nothing is loaded; otherwise only the emulator column is read, the
     * cursor is closed, and the path is looked up separately from the index.
     */
    private static final void onRomCursorLoaded(EmulatorView view, int index, Cursor cursor) {
        if (cursor == null) {
            return;
        }

        String em = StarfishUtils.getStringColumn(cursor, "emulator");
        cursor.close();
        String path = StarfishUtils.getRomPath(view.getContext(), index);
        view.setRomSource(index, em, path);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void onCreate() {
        EmulatorView view = this;

        // An unknown emulator name leaves every input and controller field null, which is why the
        // other handlers null-check them.
        IEmulator emulator = EmulatorFactory.getEmulator(this.emulator);
        if (emulator != null) {
            emulator.setLoadCallback(this.romCallback);

            EmulatorFactory.setEmulator(emulator);

            CompositeInputSource inputSource = this.inputSource = new CompositeInputSource(view.getContext(), ViewExtensionsKt.findActivityLifecycle(view), this.emulator, this.romIndex, this.romPath, invalidator);
            // The view may not be laid out yet, so the size can be 0 here; onSizeChanged supplies
            // the real size later.
            inputSource.setScreenSize(this.getWidth(), this.getHeight());
            InputTurboAdapter inputAdapter = this.inputAdapter = new InputTurboAdapter(this.inputSource);

            Context context = this.getContext();
            this.superButton = new InputSuperButton(inputAdapter, ViewExtensionsKt.findActivityLifecycle(this), context, this.emulator, this.romIndex, this.romPath);

            this.gamepadView = new GamepadView(this.getContext(), this.emulator, this.superButton, emulator.getGamepadCount());

            // If the factory returns no thread, the input objects still exist but nothing drives
            // frames, pause or resume.
            ControllerThread emulatorThread = ControllerFactory.create(emulator.getControllerType(), view, this.gamepadView, emulator, this.romPath, view.debugEnabled);
            if (emulatorThread != null) {
                ControllerThread thread = emulatorThread;
                thread.startThreads();
                this.controller = thread;
                // After each step the super button re-reads its state so its drawn buttons follow
                // the emulator.
                thread.setStepListener(() -> {
                    refreshSuperButton(view);
                });
                // The viewport config object built in the constructor is passed in, so drawFrame
                // uses whatever values this load leaves in it.
                WidgetPreferences.instance.loadViewport(this.getContext(), this.emulator, this.layoutConfig);
                if (!StarfishUtils.hasDpadNoneFlag(this.getContext())) {
                    this.getContext().startActivity(new Intent(this.getContext(), ButtonAssetDownloadActivity.class));
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        // Callbacks are cleared before the thread shuts down so no load event reaches a listener
        // during teardown; the shared emulator is cleared last.
        EmulatorFactory.getEmulator().setLoadCallback(null);

        ControllerThread thread = this.controller;
        if (thread != null) {
            thread.setStepListener(null);
        }

        ControllerThread current = this.controller;
        if (current != null) {
            current.shutdown();
        }
        EmulatorFactory.setEmulator(null);
    }

    private EmulatorListener listener;

    public final EmulatorListener getListener() {
        return this.listener;
    }

    public final void setListener(EmulatorListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards each load event to the current listener, read at call time, so the listener may be
     * set or replaced after onCreate.
     */
    private final IEmulator.RomLoadCallback romCallback = new IEmulator.RomLoadCallback() {

        @Override
        public void loadStart() {
            EmulatorListener it = getListener();

            if (it != null) {
                it.loadStart();
            }
        }

        @Override
        public void loadProgress(int progress) {
            EmulatorListener it = getListener();

            if (it != null) {
                it.loadProgress(progress);
            }
        }

        @Override
        public void loadFinish() {
            EmulatorListener it = getListener();

            if (it != null) {
                it.loadFinish();
            }
        }
    };

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        ControllerThread thread = this.controller;

        if (thread != null) {
            thread.unpause();
        }

        // Focus is requested so key events from a controller reach this view after resuming.
        this.requestFocusFromTouch();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause() {
        ControllerThread thread = this.controller;
        if (thread != null) {
            thread.pause();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        CompositeInputSource source = this.inputSource;
        if (source != null) {
            source.setScreenSize(w, h);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CompositeInputSource source = this.inputSource;
        if (source != null) {
            source.handleTouchEvent(event);
        }

        // Every touch is consumed, even with no input source, so later events of the same gesture
        // keep coming here.
        return true;
    }

    /**
     * 设置 FPS
     */
    public final void setFrameTiming(long stepTime, int stepFps) {
        this.stepTime = stepTime;
        this.stepFps = stepFps;
    }

    /**
     * 设置帧数据
     */
    public final void setFrame(Bitmap frame) {
        this.currentFrame = frame;
        this.postInvalidate();
        this.post(() -> {
            EmulatorListener frameListener = this.listener;
            if (frameListener != null) {
                frameListener.onFrameReady();
            }

        });
    }

    /**
     * With keepRatio the bitmap fills one axis and is centered on the other. Example: a 256x240
     * frame in a 1920x1080 view has ratio about 1.07, below 1.78, so height stays 1080, width is
     * about 1152, with left 384 and right 1536. A 320x100 frame in a 1000x500 view (3.2 above 2.0)
     * keeps width 1000, height 312, top 94, bottom 406. Without keepRatio it stretches to the full
     * view.
     */
    private final void drawFrame(Canvas canvas, Bitmap bitmap) {
        this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (this.layoutConfig.getKeepRatio()) {
            float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            if (ratio > (float) this.getWidth() / (float) this.getHeight()) {
                int newWidth = this.getWidth();
                int newHeight = (int) ((float) this.getWidth() / ratio);
                this.dstRect.set(0, (this.getHeight() - newHeight) / 2, newWidth, this.getHeight() - (this.getHeight() - newHeight) / 2);
            } else {
                int newWidth = (int) ((float) this.getHeight() * ratio);
                int newHeight = this.getHeight();
                this.dstRect.set((this.getWidth() - newWidth) / 2, 0, this.getWidth() - (this.getWidth() - newWidth) / 2, newHeight);
            }
        } else {
            this.dstRect.set(0, 0, this.getWidth(), this.getHeight());
        }

        // Scale and offset apply after fitting, so they move the already centered rect.
        ViewExtensionsKt.scaleRect(this.dstRect, this.layoutConfig.getScale());
        this.dstRect.offset(this.layoutConfig.getOffsetX(), this.layoutConfig.getOffsetY());
        canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.framePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Black is painted first so letterbox bars and areas a shifted frame leaves uncovered stay
        // black.
        canvas.drawColor(Color.BLACK);
        Bitmap frame = this.currentFrame;
        if (frame != null) {
            this.drawFrame(canvas, frame);
        }

        // The input overlay is drawn after the frame so buttons sit on top of the picture.
        CompositeInputSource source = this.inputSource;
        if (source != null) {
            source.draw(canvas);
        }

        final EmulatorView debugView = this.debugEnabled ? this : null;
        if (debugView != null) {
            debugView.drawDebugInfo(canvas);
        }

    }

    private static final void refreshSuperButton(EmulatorView view) {
        InputSuperButton superButton = view.superButton;
        if (superButton != null) {
            superButton.updateButtons();
        }

    }

    public EmulatorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.debugEnabled = AppPrefs.isDebugMode(context);
        if (this.debugEnabled) {
            this.fpsMonitor = new FpsCounter();
            this.debugPaint = new Paint();
            this.debugPaint.setTextSize(45.0F);
            this.debugPaint.setColor(Color.RED);
        }

        String viewRate = AppPrefs.getGameViewRate(context);
        // Only the exact value "keep_rate" keeps the aspect ratio; null or any other value
        // stretches. Scale starts at 1 with no offset.
        this.layoutConfig = new LayoutConfigModel.ViewportConfig(viewRate != null && viewRate.equals("keep_rate"), 1.0F, 0, 0);
        // Filtering and dithering smooth the bitmap when it is scaled to the destination rect.
        this.framePaint.setDither(true);
        this.framePaint.setAntiAlias(true);
        this.framePaint.setFilterBitmap(true);

    }

    /**
     * Frame callbacks arrive on the UI thread through post; load callbacks come from the
     * emulator's RomLoadCallback.
     */
    public interface EmulatorListener {

        void onFrameReady();

        void loadStart();

        void loadProgress(int progress);

        void loadFinish();
    }

    /**
     * Invalidates the whole view, or only the given rect when one is passed.
     */
    static final class InvalidateAction extends Lambda implements Function1 {
        private final EmulatorView view;

        public final void invalidateRect(Rect rect) {
            EmulatorView it = this.view;
            if (rect == null) {
                // postInvalidateOnAnimation defers the redraw to the next animation frame rather
                // than drawing at once.
                ViewCompat.postInvalidateOnAnimation(it);
            } else {
                ViewCompat.postInvalidateOnAnimation(it, rect.left, rect.top, rect.right, rect.bottom);
            }

        }

        InvalidateAction(EmulatorView view) {
            super(1);
            this.view = view;
        }

        @Override
        public Object invoke(Object rect) {
            this.invalidateRect((Rect) rect);
            return Unit.INSTANCE;
        }
    }

}
