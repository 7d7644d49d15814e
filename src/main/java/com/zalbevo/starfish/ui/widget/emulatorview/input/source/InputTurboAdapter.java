/*
 * Wraps an InputSource and turns its turbo control into a selector. Each time the wrapped turbo
 * value changes to 0, the index moves through 0, 1 and 2 and wraps, and the new index is passed
 * down with setTurboIndex. getTurboValue returns this index, not the raw value; the dpad and
 * button getters pass straight through.
 */
package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import gamepad.ButtonResolver;

import input.InputSource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Cycles the turbo index each time the turbo control is released.
 */
public final class InputTurboAdapter implements InputSource {

    /**
     * Companion object for [InputTurboAdapter].
     */
    public static final Companion COMPANION = new Companion((DefaultConstructorMarker) null);

    private static final String className;

    private final InputSource source;
    private int turboIndex;
    /**
     * The last raw turbo value seen, starting at 0, so a release counts only after a nonzero value
     * was seen; it is shared by all players and modes.
     */
    private int lastValue;

    static {
        String simpleName = InputTurboAdapter.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "InputTurboAdapter::class.java.simpleName");
        className = simpleName;
    }

    public InputTurboAdapter(InputSource source) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        this.source = source;
    }

    /**
     * Wraps after 2: index 2 becomes 3, which is reset to 0.
     */
    private final void advanceTurbo() {
        this.turboIndex++;
        if (this.turboIndex > 2) {
            this.turboIndex = 0;
        }
        this.source.setTurboIndex(this.turboIndex);
    }

    @Override
    public int getTurboValue(int player, ButtonResolver.TurboMode code) {
        Intrinsics.checkParameterIsNotNull(code, "code");
        int value = this.source.getTurboValue(player, code);
        // Only a change to 0 advances the index: polled values 0, 1, 1, 0 advance it once, on the
        // final 1 to 0.
        if (value != this.lastValue) {
            this.lastValue = value;
            if (value == 0) {
                this.advanceTurbo();
            }
        }
        return this.turboIndex;
    }

    @Override
    public int getDpadValue(int player, ButtonResolver.DpadMode dpadMode) {
        Intrinsics.checkParameterIsNotNull(dpadMode, "code");
        return this.source.getDpadValue(player, dpadMode);
    }

    @Override
    public void setTurboIndex(int turboIndex) {
        // Not range-checked: after setting 5, the next advance gives 6, which is above 2, so it
        // wraps to 0.
        this.turboIndex = turboIndex;
        this.source.setTurboIndex(turboIndex);
    }

    @Override
    public int getButtonValue(int player, ButtonResolver.Button2 button) {
        Intrinsics.checkParameterIsNotNull(button, "code");
        return this.source.getButtonValue(player, button);
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
