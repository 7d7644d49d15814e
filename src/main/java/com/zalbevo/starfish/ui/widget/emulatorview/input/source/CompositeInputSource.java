/*
 * Merges several input sources behind one InputSource. A gamepad source and a keyboard source are
 * always built, and so is exactly one screen source, chosen by whether the device is a TV; both of
 * the first two read the same KeyMapStore. Raw key and motion events are routed to the one source
 * that should handle them, while the value getters poll every source and return the largest value.
 * Screen size, turbo index and drawing go only to whichever screen source exists.
 */
package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import androidx.lifecycle.Lifecycle;
import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import keymap.KeyMapStore;

import gamepad.ButtonResolver;

import input.InputSource;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.common.StarfishUtils;

/**
 * Combine controller sources with touch screen sources
 */
public final class CompositeInputSource implements InputSource {

    /**
     * Key map started for the emulator, shared by the gamepad and keyboard sources.
     */
    private final KeyMapStore config;
    private final InputSourceGamepad gamepadSource;
    private final InputSourceKeyboard keyboardSource;
    /**
     * After construction exactly one of touchSource and tvSource is non-null, so every use of
     * either is null-checked.
     */
    private InputSourceTouchScreen touchSource;
    private InputSourceTvScreen tvSource;

    public CompositeInputSource(Context context, Lifecycle lifecycle, String emulator, int playerIndex, String romPath, Function1 invalidate) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(lifecycle, "lifecycle");
        Intrinsics.checkParameterIsNotNull(emulator, "emulator");
        Intrinsics.checkParameterIsNotNull(romPath, "romPath");
        Intrinsics.checkParameterIsNotNull(invalidate, "invalidate");

        // The store is started before the sources are built, so neither source receives it
        // unstarted.
        KeyMapStore config = new KeyMapStore();
        config.start(context, emulator);
        this.config = config;
        this.gamepadSource = new InputSourceGamepad(context, config);
        this.keyboardSource = new InputSourceKeyboard(config);
        // Registered as lifecycle observers so each source gets the owner's lifecycle events.
        lifecycle.addObserver(this.gamepadSource);
        lifecycle.addObserver(this.keyboardSource);

        // TV devices get the TV screen source; all others get the touch source, which alone also
        // takes romPath.
        if (StarfishUtils.isTvDevice(context)) {
            InputSourceTvScreen tvSource = new InputSourceTvScreen(context, emulator, playerIndex, invalidate);
            lifecycle.addObserver(tvSource);
            this.tvSource = tvSource;
        } else {
            InputSourceTouchScreen touchSource = new InputSourceTouchScreen(context, emulator, playerIndex, romPath, invalidate);
            lifecycle.addObserver(touchSource);
            this.touchSource = touchSource;
        }
    }

    /**
     * Any physical motion first calls hideIfAuto on the touch source, then only the gamepad source
     * handles the event and its result is returned.
     */
    public final boolean handleMotionEvent(MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        if (touchSource != null) {
            touchSource.hideIfAuto();
        }

        return gamepadSource.handleInputEvent(motionEvent);
    }

    @Override
    public int getDpadValue(int player, ButtonResolver.DpadMode dpadMode) {
        Intrinsics.checkParameterIsNotNull(dpadMode, "code");
        int gamepad = gamepadSource.getDpadValue(player, dpadMode);
        int touch = touchSource != null
                ? touchSource.getDpadValue(player, dpadMode)
                : 0;
        int keyboard = keyboardSource.getDpadValue(player, dpadMode);
        // A pressed input on any source wins: gamepad 0, touch 1, keyboard 0 gives 1; a missing
        // touch source counts as 0.
        return Math.max(Math.max(gamepad, touch), keyboard);
    }

    /**
     * Only the screen sources get the turbo index; the gamepad and keyboard sources are not told.
     */
    @Override
    public void setTurboIndex(int index) {
        if (tvSource != null) {
            tvSource.setTurboIndex(index);
        }

        if (touchSource != null) {
            touchSource.setTurboIndex(index);
        }
    }

    /**
     * Draws the TV selection icon or the touch widgets, whichever screen source exists.
     */
    public final void draw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        if (tvSource != null) {
            tvSource.drawSelectedIcon(canvas);
        }

        if (touchSource != null) {
            touchSource.drawWidgets(canvas);
        }
    }

    @Override
    public int getButtonValue(int player, ButtonResolver.Button2 button) {
        Intrinsics.checkParameterIsNotNull(button, "code");

        int gamepad = gamepadSource.getButtonValue(player, button);
        int touch = touchSource != null
                ? touchSource.getButtonValue(player, button)
                : 0;
        int keyboard = keyboardSource.getButtonValue(player, button);
        // Same largest-value merge as the dpad, with 0 for a missing touch source.
        return Math.max(Math.max(gamepad, touch), keyboard);
    }

    /**
     * On TV devices touchSource is null, so touch events are dropped here.
     */
    public final void handleTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        if (touchSource != null) {
            touchSource.dispatchTouchEvent(motionEvent);
        }
    }

    /**
     * The TV source takes the size through updateBounds, the touch source through setScreenSize.
     */
    public final void setScreenSize(int w, int h) {
        if (tvSource != null) {
            tvSource.updateBounds(w, h);
        }

        if (touchSource != null) {
            touchSource.setScreenSize(w, h);
        }
    }

    public final boolean handleKeyEvent(KeyEvent keyEvent) {
        Intrinsics.checkParameterIsNotNull(keyEvent, "event");

        if (touchSource != null) {
            touchSource.hideIfAuto();
        }

        // Key codes that the platform classes as gamepad buttons go to the gamepad source, and all
        // other keys go to the keyboard source; the chosen source's result is returned.
        return KeyEvent.isGamepadButton(keyEvent.getKeyCode())
                ? gamepadSource.handleInputEvent(keyEvent)
                : keyboardSource.handleKeyEvent(keyEvent);
    }

    @Override
    public int getTurboValue(int player, ButtonResolver.TurboMode turboMode) {
        Intrinsics.checkParameterIsNotNull(turboMode, "code");
        int gamepad = gamepadSource.getTurboValue(player, turboMode);
        int touch = touchSource != null
                ? touchSource.getTurboValue(player, turboMode)
                : 0;

        int keyboard = keyboardSource.getTurboValue(player, turboMode);
        // Turbo values merge by the same largest-value rule.
        return Math.max(Math.max(gamepad, touch), keyboard);
    }

}
