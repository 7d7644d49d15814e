/*
 * Tracks which keyboard keys are held and answers the emulator's per-player queries for buttons,
 * d-pad and turbo from that state. handleKeyEvent records each key event into keyStates, and the
 * getters later read it back by key code, so they reflect whatever events arrived before the
 * query. Each getter finds a key first through the KeyMapStore user mapping and then, for buttons
 * and directions, through the static default tables. Only player 0 is served, and every other
 * index reads as 0. Resuming the lifecycle clears all recorded keys.
 */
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

    /**
     * Source of user key mappings; each lookup turns a button, direction or turbo entry into a
     * source entry, which only counts here when it is a KeyboardEntry.
     */
    private final KeyMapStore keyMapManager;
    private final StateHolder stateHolder = new StateHolder();

    /**
     * Maps an Android key code to 1 while held and 0 after release; codes never seen read as 0
     * through the default passed to get.
     */
    private final SparseIntArray keyStates = new SparseIntArray();

    public InputSourceKeyboard(KeyMapStore keyMapManager) {
        Intrinsics.checkParameterIsNotNull(keyMapManager, "keyMapManager");
        this.keyMapManager = keyMapManager;
    }

    /**
     * Returns the user's keyboard mapping for the button, else a KeyboardEntry built from
     * keyCodeMap, else null when neither exists. A user mapping to a non-keyboard source is
     * treated as absent, so the default key is used. For example, with no mapping for Button2.A
     * the result wraps KEYCODE_J.
     */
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

    /**
     * True when the direction is held through any of three keys: the user-mapped key, the WASD key
     * or the arrow key. Unlike findEntry, a user mapping does not turn off the fallbacks, so W and
     * the up arrow still count for direction 1 after remapping.
     */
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

        // Returns 1 while the key is held and 0 otherwise, since handleKeyEvent stores only those
        // two values.
        return keyStates.get(keyboardEntry.getCode(), 0);
    }

    @Override
    public int getTurboValue(int playerIndex, TurboMode code) {
        Entry.SrcEntry.KeyboardEntry kbEntry;
        Intrinsics.checkParameterIsNotNull(code, "code");
        if (playerIndex != 0) {
            return 0;
        }
        // Turbo has no default key, so without a keyboard mapping it always reads 0.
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
        // Every action other than ACTION_UP, including repeats, marks the key as held.
        int state = event.getAction() == KeyEvent.ACTION_UP ? 0 : 1;
        this.keyStates.put(event.getKeyCode(), state);
        // The event is always reported as consumed, whatever the key.
        return true;
    }

    @Override
    public void setTurboIndex(int turboIndex) {
        stateHolder.setTurboIndex(turboIndex);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        // Drops all recorded key states, so a key whose release was not delivered while not
        // resumed does not stay held afterwards.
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
        // Several buttons share a default key, so one press reads as down for each of them; for
        // example KEYCODE_M serves E, Y and CROSS.
        keyCodeMap = MapsKt.mapOf(
                TuplesKt.to(Button2.A, KeyEvent.KEYCODE_J),
                TuplesKt.to(Button2.B, KeyEvent.KEYCODE_K),
                TuplesKt.to(Button2.C, KeyEvent.KEYCODE_L),
                TuplesKt.to(Button2.D, KeyEvent.KEYCODE_N),
                TuplesKt.to(Button2.E, KeyEvent.KEYCODE_M),
                TuplesKt.to(Button2.F, KeyEvent.KEYCODE_LEFT_BRACKET),
                TuplesKt.to(Button2.X, KeyEvent.KEYCODE_N),
                TuplesKt.to(Button2.Y, KeyEvent.KEYCODE_M),
                TuplesKt.to(Button2.Z, KeyEvent.KEYCODE_LEFT_BRACKET),
                TuplesKt.to(Button2.CROSS, KeyEvent.KEYCODE_M),
                TuplesKt.to(Button2.CIRCLE, KeyEvent.KEYCODE_K),
                TuplesKt.to(Button2.SQUARE, KeyEvent.KEYCODE_J),
                TuplesKt.to(Button2.TRIANGLE, KeyEvent.KEYCODE_I),
                TuplesKt.to(Button2.L, KeyEvent.KEYCODE_8),
                TuplesKt.to(Button2.R, KeyEvent.KEYCODE_9),
                TuplesKt.to(Button2.L1, KeyEvent.KEYCODE_8),
                TuplesKt.to(Button2.R1, KeyEvent.KEYCODE_9),
                TuplesKt.to(Button2.L2, KeyEvent.KEYCODE_7),
                TuplesKt.to(Button2.R2, KeyEvent.KEYCODE_0),
                TuplesKt.to(Button2.THUMB_L, KeyEvent.KEYCODE_U),
                TuplesKt.to(Button2.THUMB_R, KeyEvent.KEYCODE_O),
                TuplesKt.to(Button2.COIN, KeyEvent.KEYCODE_1),
                TuplesKt.to(Button2.START, KeyEvent.KEYCODE_2),
                TuplesKt.to(Button2.SELECT, KeyEvent.KEYCODE_1)
        );

        wasdKeyCodes = MapsKt.mapOf(
                TuplesKt.to(7, KeyEvent.KEYCODE_A),
                TuplesKt.to(1, KeyEvent.KEYCODE_W),
                TuplesKt.to(3, KeyEvent.KEYCODE_D),
                TuplesKt.to(5, KeyEvent.KEYCODE_S)
        );

        dpadKeyCodes = MapsKt.mapOf(
                TuplesKt.to(7, KeyEvent.KEYCODE_DPAD_LEFT),
                TuplesKt.to(1, KeyEvent.KEYCODE_DPAD_UP),
                TuplesKt.to(3, KeyEvent.KEYCODE_DPAD_RIGHT),
                TuplesKt.to(5, KeyEvent.KEYCODE_DPAD_DOWN)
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
