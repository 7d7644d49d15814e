package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.util.SparseIntArray;
import android.view.KeyEvent;

import input.InputSource;
import input.StateHolder;

import com.zalbevo.starfish.gamepad.kepmap.Entry;

import gamepad.ButtonResolver;
import gamepad.ButtonResolver.Button2;
import gamepad.ButtonResolver.DpadMode;
import gamepad.ButtonResolver.TurboMode;

import keymap.KeyMapStore;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * Input source for keyboard.
 */
public final class InputSourceKeyboard implements LifecycleObserver, InputSource {

    private final KeyMapStore keyMapManager;
    private final StateHolder stateHolder = new StateHolder();

    private final SparseIntArray keyStates = new SparseIntArray();

    public InputSourceKeyboard(KeyMapStore keyMapManager) {
        Intrinsics.checkParameterIsNotNull(keyMapManager, "keyMapManager");
        this.keyMapManager = keyMapManager;
    }

    private Entry.SrcEntry.KeyboardEntry findEntry(Button2 button) {
        Number keyCode;
        Entry.SrcEntry.KeyboardEntry kbEntry;
        Entry.SrcEntry entry = keyMapManager.getSrcMapping(
                Entry.Companion.buttonEntry(button)
        );
        kbEntry = (entry instanceof Entry.SrcEntry.KeyboardEntry) ? ((Entry.SrcEntry.KeyboardEntry) entry) : null;
        // Without a user mapping, fall back to the default key for the button
        return kbEntry == null && (keyCode = (Integer) keyCodeMap.get(button)) != null ?
                Entry.Companion.keyboardEntry(keyCode.intValue()) :
                kbEntry;
    }

    private boolean isKeyDown(int buttonCode) {
        Number keyCode;
        Entry.SrcEntry.KeyboardEntry kbEntry;
        Entry.SrcEntry entry = keyMapManager.getSrcMapping(
                Entry.Companion.dpadEntry(buttonCode)
        );
        kbEntry = (entry instanceof Entry.SrcEntry.KeyboardEntry) ? ((Entry.SrcEntry.KeyboardEntry) entry) : null;
        if ((kbEntry != null && (1 == keyStates.get(kbEntry.getCode(), 0) ? kbEntry : null) != null)) {
            return true;
        }
        keyCode = (Integer) wasdKeyCodes.get(buttonCode);
        if (keyCode != null && 1 == keyStates.get(keyCode.intValue(), 0)) {
            return true;
        }
        keyCode = (Integer) dpadKeyCodes.get(buttonCode);
        return (keyCode != null && 1 == keyStates.get(keyCode.intValue(), 0));
    }

    @Override
    public int getDpadValue(int playerIndex, DpadMode code) {
        Intrinsics.checkParameterIsNotNull(code, "code");
        if (playerIndex != 0) {
            return 0;
        }
        // Directions: 7 = left, 1 = up, 3 = right, 5 = down
        return ButtonResolver.INSTANCE.toIndex(
                isKeyDown(1),
                isKeyDown(5),
                isKeyDown(7),
                isKeyDown(3)
        );
    }

    @Override
    public int getButtonValue(int playerIndex, Button2 code) {
        Intrinsics.checkParameterIsNotNull(code, "code");
        if (playerIndex != 0) {
            return 0;
        }
        Entry.SrcEntry.KeyboardEntry keyboardEntry = findEntry(code);
        if (keyboardEntry == null) {
            return 0;
        }

        return keyStates.get(keyboardEntry.getCode(), 0);
    }

    @Override
    public int getTurboValue(int playerIndex, TurboMode code) {
        Entry.SrcEntry.KeyboardEntry kbEntry;
        Intrinsics.checkParameterIsNotNull(code, "code");
        if (playerIndex != 0) {
            return 0;
        }
        Entry.SrcEntry entry = keyMapManager.getSrcMapping(
                Entry.Companion.turboEntry()
        );
        kbEntry = (entry instanceof Entry.SrcEntry.KeyboardEntry) ? ((Entry.SrcEntry.KeyboardEntry) entry) : null;
        if (kbEntry == null) {
            return 0;
        }
        return keyStates.get(kbEntry.getCode(), 0);
    }

    public final boolean handleKeyEvent(KeyEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        int state = event.getAction() == KeyEvent.ACTION_UP ? 0 : 1;
        this.keyStates.put(event.getKeyCode(), state);
        return true;
    }

    @Override
    public void setTurboIndex(int turboIndex) {
        stateHolder.setTurboIndex(turboIndex);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        keyStates.clear();
    }

    // Fallback key codes per direction: W, A, S, D
    private static final Map wasdKeyCodes;
    // Fallback key codes per direction: arrow keys
    private static final Map dpadKeyCodes;
    // Default key code for each button
    private static final Map keyCodeMap;

    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    static {
        keyCodeMap = MapsKt.mapOf(
                TuplesKt.to(Button2.A, 38),
                TuplesKt.to(Button2.B, 39),
                TuplesKt.to(Button2.C, 40),
                TuplesKt.to(Button2.D, 42),
                TuplesKt.to(Button2.E, 41),
                TuplesKt.to(Button2.F, 71),
                TuplesKt.to(Button2.X, 42),
                TuplesKt.to(Button2.Y, 41),
                TuplesKt.to(Button2.Z, 71),
                TuplesKt.to(Button2.CROSS, 41),
                TuplesKt.to(Button2.CIRCLE, 39),
                TuplesKt.to(Button2.SQUARE, 38),
                TuplesKt.to(Button2.TRIANGLE, 37),
                TuplesKt.to(Button2.L, 15),
                TuplesKt.to(Button2.R, 16),
                TuplesKt.to(Button2.L1, 15),
                TuplesKt.to(Button2.R1, 16),
                TuplesKt.to(Button2.L2, 14),
                TuplesKt.to(Button2.R2, 7),
                TuplesKt.to(Button2.THUMB_L, 49),
                TuplesKt.to(Button2.THUMB_R, 43),
                TuplesKt.to(Button2.COIN, 8),
                TuplesKt.to(Button2.START, 9),
                TuplesKt.to(Button2.SELECT, 8)
        );

        wasdKeyCodes = MapsKt.mapOf(
                TuplesKt.to(7, 29),
                TuplesKt.to(1, 51),
                TuplesKt.to(3, 32),
                TuplesKt.to(5, 47)
        );

        dpadKeyCodes = MapsKt.mapOf(
                TuplesKt.to(7, 21),
                TuplesKt.to(1, 19),
                TuplesKt.to(3, 22),
                TuplesKt.to(5, 20)
        );
    }


    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }
    }
}
