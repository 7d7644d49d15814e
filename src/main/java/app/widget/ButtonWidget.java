/*
 * Two-state on-screen button. Touch input sets state 1 (pressed) or 0 (released), and each state
 * change may trigger haptic feedback through the inherited vibration settings. The same state is
 * the index into a two-entry drawable array, which is filled when the widget attaches to a
 * context.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import app.overlay.ControllerLayouts;
import gamepad.ButtonResolver;

public final class ButtonWidget extends HapticWidget {

    /**
     * Index 0 holds the released image and index 1 the pressed one. Entries stay null until
     * loadDrawables runs, and onDraw skips a null entry.
     */
    private final Drawable[] drawables = new Drawable[2];

    public ButtonWidget(ButtonResolver.InputType type, Object code, int cx, int cy, int width, int height, int offsetX, int offsetY, float scale) {
        super(type, code, cx, cy, width, height, offsetX, offsetY, scale);
    }

    @Override
    protected void onStateChanged(Object oldState, Object newState) {
        super.onStateChanged(oldState, newState);
        // Passes released=true only when the new state is the integer 0, which lets the haptic
        // logic tell a press from a release.
        vibrateIfEnabled(newState instanceof Integer && (int) newState == 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = drawables[(int) getState()];
        if (drawable != null) {
            // With the default alpha of 0.8 this gives 204.
            drawable.setAlpha((int) (255 * getAlpha()));
            drawable.setBounds(getBounds());
            drawable.draw(canvas);
        }
    }

    @Override
    public void onTouch(MotionEvent event, int pointerIndex) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            setState(1);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_UP:
            setState(0);
            break;
        }
    }

    @Override
    public void loadDrawables(Context context) {
        for (int i = 0; i < 2; i++) {
            // The widget's code must be a ButtonResolver.Button2 for this cast to succeed.
            drawables[i] = ControllerLayouts.instance.getButtonDrawable(context, (ButtonResolver.Button2) getCode(), i);
        }
    }

    @Override
    public Drawable currentDrawable() {
        return drawables[(int) getState()];
    }
}
