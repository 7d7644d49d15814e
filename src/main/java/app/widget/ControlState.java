/*
 * Holds the current input value of one control, identified by input type and code, starting from a
 * per-type default. The value lives in an observable delegate; setState writes through it, and the
 * delegate's change hook calls onStateChanged only when the new value differs by equals from the
 * old one.
 */
package app.widget;

import android.graphics.PointF;

import java.util.Map;

import gamepad.ButtonResolver.InputType;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public abstract class ControlState {

    /**
     * Reflective handle for the state property, passed to the delegate on every read and write;
     * index 0 is its only entry.
     */
    static final KProperty[] properties;

    private final InputType type;

    private final Object code;

    private final ReadWriteProperty stateDelegate;

    private static final Map defaultStates;
    public static final Companion companion = new Companion(null);

    public ControlState(InputType type, Object code) {
        this.type = type;
        this.code = code;
        // Throws here if the type has no default entry, so every type a control is built for must
        // appear in the static table.
        Object defValue = defaultStates.get(type);
        Intrinsics.checkNotNull(defValue);
        this.stateDelegate = new ObservableProperty<Object>(defValue) {
            @Override
            protected void afterChange(KProperty<?> property, Object oldValue, Object newValue) {
                // Setting an equal value, such as 0 again on a button, stores it without notifying
                // subclasses.
                if (!Intrinsics.areEqual(newValue, oldValue)) {
                    onStateChanged(oldValue, newValue);
                }
            }
        };
    }

    public final void setState(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "<set-?>");
        this.stateDelegate.setValue(this, properties[0], obj);
    }

    /**
     * Hook for subclasses, run after the new state is stored; the base version only rejects null
     * arguments.
     */
    protected void onStateChanged(Object oldState, Object newState) {
        Intrinsics.checkNotNullParameter(oldState, "oldState");
        Intrinsics.checkNotNullParameter(newState, "newState");
    }

    public final InputType getType() {
        return this.type;
    }

    public final Object getCode() {
        return this.code;
    }

    public final Object getState() {
        return this.stateDelegate.getValue(this, properties[0]);
    }

    // companion stuff

    static {
        properties = new KProperty[] {Reflection.mutableProperty1(new MutablePropertyReference1Impl(ControlState.class, "state", "getState()Ljava/lang/Object;", 0))};
        Pair[] statePairs = new Pair[] {
            TuplesKt.to(InputType.BTN, 0),
            TuplesKt.to(InputType.DPAD, 0),
            TuplesKt.to(InputType.TURBO, 0),
            TuplesKt.to(InputType.ANALOG, Float.valueOf(0.0f)),
            TuplesKt.to(InputType.STICK, new PointF(0.0f, 0.0f))
        };
        defaultStates = MapsKt.mapOf(statePairs);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

}
