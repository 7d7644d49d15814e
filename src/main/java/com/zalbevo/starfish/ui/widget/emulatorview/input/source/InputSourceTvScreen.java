/*
 * Shows the selected turbo mode as an icon in a corner area of a TV screen, in place of on-screen
 * controls. loadIcons fills three turbo drawables when the emulator's cached layout has a turbo
 * widget, setTurboIndex and updateBounds decide what drawSelectedIcon paints and where, and each
 * icon load or index change asks the host to redraw that area. Asset download events trigger a
 * reload while the object is registered between onStart and onStop. The InputSource getters add
 * nothing of their own and pass every query to a delegate.
 */
package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import input.InputSource;

import com.zalbevo.starfish.gamepad.widget.LayoutWidget;

import app.overlay.ControllerLayouts;

import kotlin.collections.IntIterator;

import app.widget.ControlState;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import java.util.Iterator;

import event.AssetDownloadEvent;

import gamepad.ButtonResolver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class InputSourceTvScreen implements LifecycleObserver, InputSource {

    private final Context context;
    private final String emulator;
    private final int playerIndex;
    private final Function1 invalidator;
    /**
     * An anonymous InputSource with no overrides, so its answers come from the interface's default
     * methods.
     */
    private final InputSource inputDelegate;

    /**
     * One slot per turbo index; slot 0 is loaded but never drawn.
     */
    private final Drawable[] icons;
    private int turboIndex;

    /**
     * Icon area written by updateBounds and also passed to the invalidator; it is empty until
     * updateBounds runs.
     */
    private final Rect bounds;

    public InputSourceTvScreen(Context mContext, String mEmulator, int playerIndex, Function1 invalidate) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mEmulator, "mEmulator");
        Intrinsics.checkParameterIsNotNull(invalidate, "invalidate");
        this.context = mContext;
        this.emulator = mEmulator;
        this.playerIndex = playerIndex;
        this.invalidator = invalidate;
        this.inputDelegate = new InputSource() {};
        this.bounds = new Rect();
        // Three slots match the indices 0 to 2 that are loaded below.
        this.icons = new Drawable[3];
        this.loadIcons();
    }

    private void loadIcons() {
        Iterator iterator = ControllerLayouts.instance.getCachedLayout(this.context, this.emulator).iterator();

        Object found;
        while(true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                ControlState it = (LayoutWidget) element;
                // Only a TURBO widget counts; without one no icons are loaded and no redraw is
                // requested.
                if ((ButtonResolver.InputType.TURBO != it.getType())) {
                    continue;
                }

                found = element;
                break;
            }

            found = null;
            break;
        }

        LayoutWidget turboWidget = (LayoutWidget) found;
        if (turboWidget != null) {
            Iterator indices = RangesKt.until(0, 3).iterator();

            while(indices.hasNext()) {
                int index = ((IntIterator) indices).nextInt();
                // Slots are overwritten on every reload, so a finished download can replace
                // earlier drawables.
                this.icons[index] = ControllerLayouts.instance.getTurboDrawable(this.context, index);
            }

            this.invalidator.invoke(this.bounds);
        }

    }

    @Override
    public void setTurboIndex(int index) {
        // Asks for a redraw only on change; setting the same index twice requests nothing.
        if (this.turboIndex != index) {
            this.turboIndex = index;
            this.invalidator.invoke(this.bounds);
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(AssetDownloadEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Reloads on every download event, including ones still in progress or failed.
        this.loadIcons();
    }

    public void drawSelectedIcon(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        int selected = this.turboIndex;
        // Index 0 draws nothing.
        if (selected != 0) {
            Drawable icon = this.icons[selected];
            if (icon != null) {
                icon.setBounds(this.bounds);
                icon.draw(canvas);
            }
        }

    }

    public void updateBounds(int width, int height) {
        // The icon is a square centred at 15% of the shorter side from the top-left corner, with a
        // half-width of 8% of that side; for 1920 by 1080 the size is 1080, the centre 162 and the
        // offset 86, giving bounds (76, 76, 248, 248).
        double size = (double)Math.min(width, height);
        int center = (int)(0.15D * size);
        int offset = (int)(0.08D * size);
        this.bounds.set(center - offset, center - offset, center + offset, center + offset);
    }

    @Override
    public int getDpadValue(int playerIndex, ButtonResolver.DpadMode dpad) {
        Intrinsics.checkParameterIsNotNull(dpad, "code");
        // Passed straight to the delegate; this class adds no input of its own.
        return this.inputDelegate.getDpadValue(playerIndex, dpad);
    }

    @Override
    public int getButtonValue(int playerIndex, ButtonResolver.Button2 btn) {
        Intrinsics.checkParameterIsNotNull(btn, "code");
        return this.inputDelegate.getButtonValue(playerIndex, btn);
    }

    @Override
    public int getTurboValue(int playerIndex, ButtonResolver.TurboMode turbo) {
        Intrinsics.checkParameterIsNotNull(turbo, "code");
        return this.inputDelegate.getTurboValue(playerIndex, turbo);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        EventBus.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        EventBus.getDefault().unregister(this);
    }
}
