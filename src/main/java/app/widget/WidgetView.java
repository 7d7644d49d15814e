/*
 * Abstract widget base that adds a draw opacity, a state-change callback, and the drawing, touch
 * and drawable-loading hooks that subclasses implement. Attaching to a context loads the drawables
 * immediately. Each state change passes the current bounds to the listener if one is set.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import kotlin.jvm.functions.Function1;
import gamepad.ButtonResolver;

public abstract class WidgetView extends ScalableLayoutWidget {

    private Function1 listener;
    /**
     * Subclasses scale this to 0-255 when drawing, so the default of 0.8 gives 204.
     */
    private float alpha = 0.8f;

    public WidgetView(ButtonResolver.InputType type, Object code, int cx, int cy, int width, int height, int offsetX, int offsetY, float scale) {
        super(type, code, cx, cy, width, height, offsetX, offsetY, scale);
    }

    @Override
    protected void onStateChanged(Object oldState, Object newState) {
        super.onStateChanged(oldState, newState);
        // Read once into a local so the null check and the call use the same listener.
        Function1 changeListener = listener;
        if (changeListener != null)
            changeListener.invoke(getBounds());
    }

    @Override
    protected void onAttachedToContext(Context context) {
        super.onAttachedToContext(context);
        loadDrawables(context);
    }

    public abstract void onDraw(Canvas canvas);

    public abstract Drawable currentDrawable();

    public final void setListener(Function1 listener) {
        this.listener = listener;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public abstract void onTouch(MotionEvent event, int pointerIndex);

    public abstract void loadDrawables(Context context);

    public final float getAlpha() {
        return alpha;
    }
}
