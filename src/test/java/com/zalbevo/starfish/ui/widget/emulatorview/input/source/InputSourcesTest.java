package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.lifecycle.LifecycleRegistry;

import com.zalbevo.starfish.gamepad.kepmap.Entry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputManager;

import gamepad.ButtonResolver.Button2;
import gamepad.ButtonResolver.DpadMode;
import gamepad.ButtonResolver.TurboMode;
import gamepad.GamepadView;
import input.InputSource;
import keymap.KeyMapStore;

/** The rules the player's input rests on: keyboard and gamepad mapping, the turbo cycle. */
@RunWith(RobolectricTestRunner.class)
public class InputSourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh store.
     */
    private final KeyMapStore keyMap = new KeyMapStore();

    @Test
    public void keyboardMapsArrowsWasdDefaultKeysAndTheUsersKeys() {
        keyMap.start(context, "FC");
        InputSourceKeyboard keyboard = new InputSourceKeyboard(keyMap);
        keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        assertEquals(2, keyboard.getDpadValue(0, DpadMode.DEFAULT)); // up-right
        assertEquals(0, keyboard.getDpadValue(1, DpadMode.DEFAULT)); // the keyboard is player 1's
        keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
        // J is the keyboard's default key for A.
        assertEquals(1, keyboard.getButtonValue(0, Button2.A));

        keyMap.putMapping(Entry.Companion.keyboardEntry(KeyEvent.KEYCODE_SPACE), Entry.Companion.buttonEntry(Button2.A));
        // A user mapping to A replaces A's default J at once: A reads 0 while J is still held.
        assertEquals(0, keyboard.getButtonValue(0, Button2.A));
        keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertEquals(1, keyboard.getButtonValue(0, Button2.A));
        keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        assertEquals(0, keyboard.getButtonValue(0, Button2.A));
    }

    @Test
    public void gamepadsMapButtonsAndHatPerPlayerAndTheUsersButtons() {
        keyMap.start(context, "FC");
        InputSourceGamepad pads = new InputSourceGamepad(context, keyMap);
        // Pads are numbered by order of first input, not by device id: 7 becomes player 1 and 3
        // becomes player 2.
        pads.handleInputEvent(padKey(7, KeyEvent.KEYCODE_BUTTON_A)); // the first pad seen is player 1
        pads.handleInputEvent(padKey(3, KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(1, pads.getButtonValue(0, Button2.A));
        assertEquals(0, pads.getButtonValue(0, Button2.B));
        assertEquals(1, pads.getButtonValue(1, Button2.B));

        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords hat = new MotionEvent.PointerCoords();
        hat.setAxisValue(MotionEvent.AXIS_HAT_X, 1f);
        hat.setAxisValue(MotionEvent.AXIS_HAT_Y, 1f);
        // The hat event comes from device 7, which is player 1.
        pads.handleInputEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{pointer},
                new MotionEvent.PointerCoords[]{hat}, 0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));
        assertEquals(4, pads.getDpadValue(0, DpadMode.DEFAULT)); // down-right

        // the pad's A now stands for B, and A's own default is taken
        keyMap.putMapping(Entry.Companion.gamepadEntry(0), Entry.Companion.buttonEntry(Button2.B));
        // The A still held on device 7 now reads as B.
        assertEquals(1, pads.getButtonValue(0, Button2.B));
        assertEquals(0, pads.getButtonValue(0, Button2.A));
    }

    @Test
    public void aPadUnpluggedWhileThePlayerIsPausedIsLetGo() {
        keyMap.start(context, "FC");
        ShadowInputManager inputs = shadowOf(context.getSystemService(InputManager.class));
        // The device must be registered before the gamepad source is built, so that removing it
        // can be seen.
        inputs.addInputDevice(new InputDevice.Builder().setId(7).setSources(InputDevice.SOURCE_GAMEPAD).build());
        InputSourceGamepad pads = new InputSourceGamepad(context, keyMap);
        pads.handleInputEvent(padKey(7, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(1, pads.getButtonValue(0, Button2.A));
        pads.onPause();
        inputs.removeInputDevice(7);
        pads.onResume();
        // The pad removed during the pause no longer holds A after resume.
        assertEquals(0, pads.getButtonValue(0, Button2.A));
    }

    @Test
    public void turboSpeedCyclesOnEachReleaseOfTheTurboControl() {
        // A one-element array lets the anonymous source below read a value the loop changes.
        int[] held = {0};
        List<Integer> shown = new ArrayList<>();
        InputTurboAdapter turbo = new InputTurboAdapter(new InputSource() {
            @Override public int getTurboValue(int player, TurboMode mode) {
                return held[0];
            }

            @Override public void setTurboIndex(int index) {
                shown.add(index);
            }
        });
        GamepadView pad = new GamepadView(context, "FC",
                new InputSuperButton(turbo, new LifecycleRegistry(() -> null), context, "FC", -1, ""), 2);
        List<Integer> speeds = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            held[0] = 1;
            speeds.add(pad.getTurbo());
            held[0] = 0;
            speeds.add(pad.getTurbo());
        }
        // The speed moves on each release and wraps from 3 to 1: press 1, release 2, press 2,
        // release 3, press 3, release 1.
        assertEquals(List.of(1, 2, 2, 3, 3, 1), speeds);
        // setTurboIndex gets the new speed minus one: 2→1, 3→2, 1→0.
        assertEquals(List.of(1, 2, 0), shown);
    }

    private static KeyEvent padKey(int device, int code) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, device, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }
}
