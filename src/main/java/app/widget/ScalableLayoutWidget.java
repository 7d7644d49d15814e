/*
 * Turns a widget's position and size, given on the 640x480 reference layout, into a pixel
 * rectangle for the current screen. Scale, offsets and screen size each sit in an observable
 * delegate whose change hook rebuilds the bounds, so every setter call triggers one recalculation,
 * even when the value is unchanged. Construction leaves the bounds empty; they are first computed
 * when a setter runs or the widget is attached to a context. The companion builds an instance from
 * a plain widget with neutral scale and offsets.
 */
package app.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.zalbevo.starfish.gamepad.widget.LayoutWidget;

import gamepad.ButtonResolver.InputType;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * A {@link LayoutWidget} whose bounds are mapped from the 640x480 layout to the screen size,
 * resized by a scale factor and shifted by an offset. The bounds are recalculated whenever
 * one of these values changes.
 */
public class ScalableLayoutWidget extends LayoutWidget {

    /**
     * Reflective handles for the four delegated properties; a property's setter and getter must
     * use the same index: 0 scale, 1 offsetX, 2 offsetY, 3 screenSize.
     */
    static final KProperty[] delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ScalableLayoutWidget.class, "scale", "getScale()F", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ScalableLayoutWidget.class, "offsetX", "getOffsetX()I", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ScalableLayoutWidget.class, "offsetY", "getOffsetY()I", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ScalableLayoutWidget.class, "screenSize", "getScreenSize()Landroid/graphics/Point;", 0))
    };

    // fields
    private Rect bounds;
    private final ReadWriteProperty offsetXDelegate;
    private final ReadWriteProperty offsetYDelegate;
    private final ReadWriteProperty scaleDelegate;
    private final ReadWriteProperty screenSizeDelegate;

    public static final Companion companion = new Companion(null);

    // region Constructors
    public ScalableLayoutWidget(InputType type, Object code, int cx, int cy, int width, int height, int offsetX, int offsetY, float scale) {
        super(type, code, cx, cy, width, height);
        this.scaleDelegate = new ObservableProperty<Float>(scale) {
            @Override
            protected void afterChange(KProperty<?> property, Float oldValue, Float newValue) {
                recalculateBounds();
            }
        };
        this.offsetXDelegate = new ObservableProperty<Integer>(Integer.valueOf(offsetX)) {
            @Override
            protected void afterChange(KProperty<?> property, Integer oldValue, Integer newValue) {
                recalculateBounds();
            }
        };
        this.offsetYDelegate = new ObservableProperty<Integer>(Integer.valueOf(offsetY)) {
            @Override
            protected void afterChange(KProperty<?> property, Integer oldValue, Integer newValue) {
                recalculateBounds();
            }
        };
        // Until setScreenSize is called, the screen is taken as 1024x768, which gives a factor of
        // 1.6 on both axes.
        this.screenSizeDelegate = new ObservableProperty<Point>(new Point(1024, 768)) {
            @Override
            protected void afterChange(KProperty<?> property, Point oldValue, Point newValue) {
                recalculateBounds();
            }
        };
        // Initial values of the delegates do not fire the change hook, so bounds stays empty until
        // recalculated.
        this.bounds = new Rect();
    }

    protected void onAttachedToContext(Context context) {
        recalculateBounds();
    }
    // endregion

    // region Setters
    public final void setScale(float f) {
        this.scaleDelegate.setValue(this, delegatedProperties[0], f);
    }
    public final void setOffsetX(int i) {
        this.offsetXDelegate.setValue(this, delegatedProperties[1], i);
    }
    public final void setOffsetY(int i) {
        this.offsetYDelegate.setValue(this, delegatedProperties[2], i);
    }
    public final void setScreenSize(Point point) {
        Intrinsics.checkNotNullParameter(point, "<set-?>");
        this.screenSizeDelegate.setValue(this, ScalableLayoutWidget.delegatedProperties[3], point);
    }
    // endregion

    // region Getters
    public final float getScale() {
        return ((Number)this.scaleDelegate.getValue(this, ScalableLayoutWidget.delegatedProperties[0])).floatValue();
    }
    public final int getOffsetX() {
        return ((Number)this.offsetXDelegate.getValue(this, ScalableLayoutWidget.delegatedProperties[1])).intValue();
    }
    public final int getOffsetY() {
        return ((Number)this.offsetYDelegate.getValue(this, ScalableLayoutWidget.delegatedProperties[2])).intValue();
    }
    public final Point getScreenSize() {
        return (Point)this.screenSizeDelegate.getValue(this, ScalableLayoutWidget.delegatedProperties[3]);
    }

    /**
     * Returns the current rectangle; recalculation replaces it with a new Rect, so a reference a
     * caller keeps does not follow later changes.
     */
    public final Rect getBounds() {
        return this.bounds;
    }
    // endregion

    protected void recalculateBounds() {
        float scaleX = ((float)getScreenSize().x) / 640.0F;
        float scaleY = ((float)getScreenSize().y) / 480.0F;
        // the widget size is scaled by the mean of the horizontal and vertical factors
        double likenessFactor = CollectionsKt.averageOfFloat(CollectionsKt.listOf(scaleX, scaleY));

        // For a 1920x1080 screen, scaleX is 3.0, scaleY 2.25 and the size factor 2.625; a widget
        // centred at (320, 240), sized 100x50 with scale 1, spans x from 960 - 131.25 to 960 +
        // 131.25, truncated to 828 and 1091, and y from 540 - 65.625 to 540 + 65.625, giving 474
        // and 605. The centre is stretched per axis, but the size uses one factor, so the widget
        // keeps its aspect ratio.
        int x1 = (int)(getCx() * scaleX - (getWidth() * likenessFactor * getScale() / (double)2));
        int y1 = (int)(getCy() * scaleY - (getHeight() * likenessFactor * getScale() / (double)2));
        int x2 = (int)(getCx() * scaleX + (getWidth() * likenessFactor * getScale() / (double)2));
        int y2 = (int)(getCy() * scaleY + (getHeight() * likenessFactor * getScale() / (double)2));

        this.bounds = new Rect(x1, y1, x2, y2);
        // Offsets are added after scaling, so they are in screen pixels rather than layout units.
        this.bounds.offset(getOffsetX(), getOffsetY());
    }

    /**
     * Type of {@link #companion}; creates scalable widgets from plain ones.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Copies type, code and layout geometry from the given widget, with zero offsets and scale
         * 1, so the result matches the source geometry until these are changed.
         */
        public final ScalableLayoutWidget fromWidget(LayoutWidget wid) {
            return new ScalableLayoutWidget(
                wid.getType(), wid.getCode(),
                wid.getCx(), wid.getCy(), wid.getWidth(), wid.getHeight(),
                0, 0,
                1f
            );
        }
    }

}
