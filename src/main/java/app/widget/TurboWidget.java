/*
 * Turbo button widget with three drawables. Touch events set a separate observable press value,
 * btnState, to 1 or 0, and its change callback triggers haptic feedback. Drawing and
 * currentDrawable, however, index the drawables with the inherited state, which the touch handling
 * here does not change.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import app.overlay.ControllerLayouts;
import gamepad.ButtonResolver;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class TurboWidget extends HapticWidget {

    /**
     * Property metadata handed to the delegate's getValue and setValue calls; entry 0 describes
     * btnState.
     */
    static final KProperty<?>[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(TurboWidget.class, "btnState", "getBtnState()I", 0))};

    /**
     * Indexed by getState(), so the inherited state must stay within 0 to 2.
     */
    private final Drawable[] drawables = new Drawable[3];

    // Observable button state; vibrates on every change
    private final ReadWriteProperty<Object, Integer> btnStateDelegate = new ObservableProperty<Integer>(0) {
        @Override
        protected void afterChange(KProperty<?> property, Integer oldValue, Integer newValue) {
            // MOVE events keep setting 1, and this equality check stops those repeats from
            // vibrating again.
            if (!oldValue.equals(newValue)) {
                vibrateIfEnabled(newValue == 0);
            }
        }
    };

    public TurboWidget(ButtonResolver.InputType type, Object code, int cx, int cy, int width, int height, int offsetX, int offsetY, float scale) {
        super(type, code, cx, cy, width, height, offsetX, offsetY, scale);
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

    public final int getBtnState() {
        return btnStateDelegate.getValue(this, delegatedProperties[0]);
    }

    public final void setBtnState(int i) {
        btnStateDelegate.setValue(this, delegatedProperties[0], i);
    }

    @Override
    public void onTouch(MotionEvent event, int pointerIndex) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // A move counts as pressed wherever the pointer goes.
            setBtnState(1);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_UP:
            setBtnState(0);
            break;
        }
    }

    @Override
    public void loadDrawables(Context context) {
        for (int i = 0; i < 3; i++) {
            drawables[i] = ControllerLayouts.instance.getTurboDrawable(context, i);
        }
    }

    @Override
    public Drawable currentDrawable() {
        return drawables[(int) getState()];
    }

}
