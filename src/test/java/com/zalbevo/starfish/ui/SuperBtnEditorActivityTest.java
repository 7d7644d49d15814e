package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.ui.widget.emulatorview.input.source.InputSourceTouchScreen;
import com.zalbevo.starfish.ui.widget.emulatorview.input.source.InputSuperButton;

import java.io.File;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;

import gamepad.ButtonResolver.Button2;
import model.SuperButtonItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SuperBtnEditorActivityTest implements LifecycleOwner {

    // the game that opens the editor
    private final LifecycleRegistry game = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return game;
    }

    @Test
    public void superButtonRecordedDuringAGameShowsOnThePadAndPlaysItsSteps() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File rom = new File(app.getExternalFilesDir(null), "roms/game.nes");
        rom.getParentFile().mkdirs();
        rom.createNewFile();
        // the game's touch pad and super buttons, started
        InputSourceTouchScreen pad = new InputSourceTouchScreen(app, "FC", -1, rom.getPath(), r -> Unit.INSTANCE);
        // The pad observes the game's lifecycle and must be added before ON_START to receive it.
        game.addObserver(pad);
        InputSuperButton superButton = new InputSuperButton(pad, game, app, "FC", -1, rom.getPath());
        // Started only after both inputs exist, so both see ON_START.
        game.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // SUPER1's position, 420,150, lies inside this 640x480 pad space.
        pad.setScreenSize(640, 480);

        Intent intent = new Intent(app, SuperBtnEditorActivity.class).putExtra("game_id", -1)
                .putExtra("game_emulator", "FC").putExtra("game_path", rom.getPath());
        ActivityController<SuperBtnEditorActivity> editor = Robolectric.buildActivity(SuperBtnEditorActivity.class, intent).setup();
        Screens.settle();
        ViewGroup dockLayout = editor.get().findViewById(R.id.dockLayout);
        // Stays null if the dock has no A item; the drag then carries null as its local state.
        Object buttonA = null;
        for (int i = 0; i < dockLayout.getChildCount(); i++) {
            Object tag = dockLayout.getChildAt(i).getTag();
            if (tag instanceof SuperButtonItem && "A".equals(((SuperButtonItem) tag).code)) {
                buttonA = tag;
            }
        }
        // drag A into SUPER1's first step
        View dock = ((ViewGroup) editor.get().findViewById(R.id.defaultPanel)).getChildAt(0);
        // A full drag sequence at (5,5) on the first step of the default panel, carrying A as
        // local state.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            dock.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(5).setY(5).setLocalState(buttonA).build());
        }
        // Leave the editor, as when returning to the game, before the pad is touched.
        editor.pause().stop();

        // back in the game: SUPER1 (input_fc.json 420,150) is on the pad now, and pressing it plays A
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 420, 150, 0));
        // Button values only change after updateButtons. The first step then reads A = 1 for
        // player 0.
        superButton.updateButtons();
        assertEquals(1, superButton.getButtonValue(0, Button2.A));
    }

    @Test
    public void withoutAGameTheEditorClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperBtnEditorActivity.class);
        // Without the game extras, the editor finishes during onCreate.
        assertTrue(Robolectric.buildActivity(SuperBtnEditorActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void aMovedDockKeepsItsCentreWhenResized() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperBtnEditorActivity.class).putExtra("game_id", -1)
                .putExtra("game_emulator", "FC").putExtra("game_path", "/sdcard/game.nes");
        SuperBtnEditorActivity editor = Robolectric.buildActivity(SuperBtnEditorActivity.class, intent).setup().get();
        Screens.settle();
        View dockLayout = editor.findViewById(R.id.dockLayout);
        View dock = editor.findViewById(R.id.fl_dock_container);
        // drag the dock by its step grid 40 left and 20 up
        int x = dock.getLeft() + dock.getWidth() / 2, y = dock.getTop() + 20;
        dockLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Move by (-40, -20), then release at the same spot.
        dockLayout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 40, y - 20, 0));
        dockLayout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 40, y - 20, 0));
        // The dock's centre after the move. Resizing must keep it within 1 px.
        float centreX = dock.getLeft() + dock.getWidth() / 2f, centreY = dock.getTop() + dock.getHeight() / 2f;
        editor.findViewById(R.id.btn_resize).performClick();
        Screens.settle();
        assertEquals(centreX, dock.getLeft() + dock.getWidth() / 2f, 1);
        assertEquals(centreY, dock.getTop() + dock.getHeight() / 2f, 1);
    }
}
