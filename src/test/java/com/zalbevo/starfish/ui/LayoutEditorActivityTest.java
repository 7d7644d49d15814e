package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.ui.widget.emulatorview.input.source.InputSourceTouchScreen;
import com.zalbevo.starfish.ui.widget.layouteditor.WidgetContainer;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import gamepad.ButtonResolver;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class LayoutEditorActivityTest {

    @Test
    public void movedWidgetIsTouchedAtItsNewPlaceInPlay() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<LayoutEditorActivity> editor = Robolectric.buildActivity(LayoutEditorActivity.class,
                new Intent(app, LayoutEditorActivity.class).putExtra("emulator", "FC")).setup();
        Screens.settle();
        // The editor's root view; its second child is the container holding the widgets.
        ViewGroup root = (ViewGroup) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup container = (ViewGroup) root.getChildAt(1);
        View a = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof WidgetContainer.WidgetView && ((WidgetContainer.WidgetView) v).getWidget().getCode() == ButtonResolver.Button2.A) {
                a = v;
            }
        }
        // drag A 200 px to the left
        long t = SystemClock.uptimeMillis();
        int x = (a.getLeft() + a.getRight()) / 2, y = (a.getTop() + a.getBottom()) / 2;
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 20 px, 10 ms apart, then UP at x - 200, 200 px left of the start.
        for (int i = 1; i <= 10; i++) {
            container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
        }
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 200, y, 0));
        Screens.settle();
        editor.pause().stop().destroy();

        // the next game's pad has A there
        InputSourceTouchScreen pad = new InputSourceTouchScreen(app, "FC", -1, "", r -> Unit.INSTANCE);
        // Sized like the editor's container so that the same coordinates land on the same place.
        pad.setScreenSize(container.getWidth(), container.getHeight());
        // Touches A's new centre, 200 px left of where it was.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 200, y, 0));
        assertEquals(1, pad.getButtonValue(0, ButtonResolver.Button2.A));
    }
}
