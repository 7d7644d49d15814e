/*
 * Eight-way directional pad that maps a touch point to one of nine states: 0 for the centre or no
 * press, and 1 to 8 for directions clockwise from up. Hit regions are rebuilt whenever the bounds
 * are recalculated, using a radius taken from the screen size when the widget attaches. Each down
 * or move event picks the region under the pointer. The state selects one of nine drawables and,
 * through the inherited haptic logic, may trigger vibration.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import app.overlay.ControllerLayouts;
import gamepad.ButtonResolver;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DpadWidget extends HapticWidget {

    public static final Companion Companion = new Companion(null);

    private final Drawable[] drawables = new Drawable[9];
    /**
     * Set to the larger screen dimension so each sector reaches past the widget's edges; on a
     * 1080x2340 display it is 2340. It stays 0 until onAttachedToContext runs, and regions built
     * while it is 0 are empty.
     */
    private int radius;

    private Region[] regions;

    public DpadWidget(ButtonResolver.InputType type, Object code, int cx, int cy, int width, int height, int offsetX, int offsetY, float scale) {
        super(type, code, cx, cy, width, height, offsetX, offsetY, scale);
        regions = new Region[9];
        for (int i = 0; i < 9; i++) {
            regions[i] = new Region();
        }
    }

    @Override
    protected void onStateChanged(Object oldState, Object newState) {
        super.onStateChanged(oldState, newState);
        // As in ButtonWidget, only a new state of 0 counts as a release, so touching the centre
        // circle is also treated as one.
        vibrateIfEnabled(newState instanceof Integer && (int) newState == 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = drawables[(int) getState()];
        if (drawable != null) {
            drawable.setAlpha((int) (255 * getAlpha()));
            drawable.setBounds(getBounds());
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToContext(Context context) {
        super.onAttachedToContext(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        radius = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    protected void recalculateBounds() {
        super.recalculateBounds();
        buildRegions();
    }

    // Region 0 is the centre circle; regions 1-8 are 45-degree sectors around it, minus the centre.
    private void buildRegions() {
        int centerX = getBounds().centerX();
        int centerY = getBounds().centerY();
        RectF arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Square of side 2*radius centred on the widget; setPath keeps only the part of each path
        // that lies inside it.
        Region clip = new Region(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        Path path = new Path();
        // The dead zone's radius is a tenth of the widget width, so a 200 px wide pad gets a 20 px
        // centre circle.
        path.addCircle(centerX, centerY, (getBounds().width() / 10.0f), Path.Direction.CW);
        regions[0].setPath(path, clip);
        path.reset();

        path.moveTo(centerX, centerY);
        // Android measures arc angles in degrees clockwise from the 3 o'clock direction, so 22.5
        // to 67.5 covers down-right. The moveTo to the centre turns each path into a pie wedge.
        path.arcTo(arcBounds, 22.5f, 45);
        regions[4].setPath(path, clip);
        path.reset();

        path.moveTo(centerX, centerY);
        path.arcTo(arcBounds, 67.5f, 45);
        regions[5].setPath(path, clip);
        path.reset();

        path.moveTo(centerX, centerY);
        path.arcTo(arcBounds, 112.5f, 45);
        regions[6].setPath(path, clip);
        path.reset();

        path.moveTo(centerX, centerY);
        path.arcTo(arcBounds, 157.5f, 45);
        regions[7].setPath(path, clip);
        path.reset();

        path.moveTo(centerX, centerY);
        path.arcTo(arcBounds, 202.5f, 45);
        regions[8].setPath(path, clip);
        path.reset();

        path.moveTo(centerX, centerY);
        // A start of 247.5 degrees points straight up, giving index 1; indices then run clockwise
        // through up-right, right and onward to up-left at 8.
        path.arcTo(arcBounds, 247.5f, 45);
        regions[1].setPath(path, clip);
        path.reset();

        path.moveTo(centerX, centerY);
        path.arcTo(arcBounds, 292.5f, 45);
        regions[2].setPath(path, clip);
        path.reset();

        path.moveTo(centerX, centerY);
        path.arcTo(arcBounds, 337.5f, 45);
        regions[3].setPath(path, clip);

        int index = 0;
        for (Region region : regions) {
            // Skips index 0, so the centre circle itself is kept while each sector loses the
            // circle. Centre and directions therefore do not overlap.
            if (index++ != 0) {
                region.op(regions[0], Region.Op.DIFFERENCE);
            }
        }
    }

    @Override
    public void onTouch(MotionEvent event, int pointerIndex) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            int index = 0;
            for (Region region : regions) {
                // Every region is tested and the last one containing the point wins. If the point
                // lies in none, for example outside the clip square, the state is left unchanged.
                if (region.contains((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))) {
                    setState(index);
                }
                index++;
            }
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
        for (int i = 0; i < 9; i++) {
            drawables[i] = ControllerLayouts.instance.getDpadDrawable(context, i);
        }
    }

    @Override
    public Drawable currentDrawable() {
        return drawables[(int) getState()];
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
