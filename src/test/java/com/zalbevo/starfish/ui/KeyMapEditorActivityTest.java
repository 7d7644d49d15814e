package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.gamepad.kepmap.Entry;
import com.zalbevo.starfish.ui.fragment.FragmentKeyMapEditor;
import com.zalbevo.starfish.ui.widget.emulatorview.input.source.InputSourceKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import gamepad.ButtonResolver;
import keymap.KeyMapStore;

/**
 * Binds a keyboard key in the FC key map editor, then reads the saved map back the way play does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class KeyMapEditorActivityTest {

    @Test
    public void mappedKeyDrivesThePadButtonInPlay() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<KeyMapEditorActivity> editor = Robolectric.buildActivity(KeyMapEditorActivity.class,
                new Intent(app, KeyMapEditorActivity.class).putExtra("emulator", "FC")).setup();
        Screens.settle();
        ViewGroup pad = editor.get().findViewById(R.id.padLayout);
        View buttonA = null;
        for (int i = 0; i < pad.getChildCount(); i++) {
            // == compares references, so A is found only if buttonEntry returns the very object
            // the editor used as the tag.
            if (pad.getChildAt(i).getTag() == Entry.Companion.buttonEntry(ButtonResolver.Button2.A)) {
                buttonA = pad.getChildAt(i);
            }
        }
        // The click readies A for a key; the P down and up that follow bind P to A.
        buttonA.performClick();
        buttonA.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
        buttonA.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_P));
        // The editor is ended before the store below reads the map.
        editor.pause().stop().destroy();

        KeyMapStore store = new KeyMapStore();
        store.start(app, "FC");
        InputSourceKeyboard keyboard = new InputSourceKeyboard(store);
        keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
        // A value of 1 for A on pad 0 means P now presses A.
        assertEquals(1, keyboard.getButtonValue(0, ButtonResolver.Button2.A));
    }

    @Test
    public void recreatedEditorShowsOneEditor() {
        ActivityController<KeyMapEditorActivity> editor = Robolectric.buildActivity(KeyMapEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KeyMapEditorActivity.class).putExtra("emulator", "FC")).setup();
        // Recreating restores the fragments from saved state; the activity must not add a second
        // editor on top.
        editor.recreate();
        long editors = editor.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentKeyMapEditor).count();
        assertEquals(1, editors);
    }
}
