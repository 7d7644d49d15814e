/*
 * Turns touches on an on-screen controller overlay into emulator input for player 0. The widget
 * list comes from the emulator's controller layout, is filtered by the saved buttons, and is
 * rebuilt when a sticky MessageEvent or a finished asset download arrives while registered between
 * onStart and onStop. dispatchTouchEvent sends each pointer to the widget under it and keeps that
 * pairing in pointerWidgets, and the InputSource getters read back the state of the matching
 * widget. In "auto" display mode each touch shows the overlay and restarts a 3 second timer on the
 * main looper whose message hides it again, and drawWidgets paints nothing while hidden.
 */
package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;

import input.InputSource;

import event.MessageEvent;
import event.AssetDownloadEvent;

import gamepad.ButtonResolver;

import app.common.AppPrefs;
import app.common.StarfishUtils;

import app.overlay.ControllerLayouts;

import kotlin.collections.IntIterator;
import kotlin.collections.CollectionsKt;

import app.widget.ScalableLayoutWidget;
import app.widget.ControlState;
import app.widget.DpadWidget;
import app.widget.HapticWidget;
import app.widget.TurboWidget;
import app.widget.WidgetView;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.storage.ButtonStore;

import model.ButtonEntry;

import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class InputSourceTouchScreen implements LifecycleObserver, InputSource {

    public static final Companion Companion = new Companion(null);

    private final Context context;
    private final String emulator;
    private final int playerIndex;
    private final String romPath;
    /**
     * Set as the listener of every kept widget on each reload, so widgets can ask the host view to
     * redraw.
     */
    private final Function1 invalidator;
    private final InputSource inputDelegate;

    /**
     * Replaced as a whole by reloadWidgets; every lookup scans it in order, so the first matching
     * widget wins.
     */
    private List widgets;
    /**
     * Maps a pointer id to the widget it drives, from its down until its up or a cancel; a value
     * can be null after a pointer moves off all widgets.
     */
    private final SparseArray pointerWidgets;

    /**
     * False means the overlay is neither drawn nor fed touches; the hide handler clears it and a
     * touch in auto mode sets it again.
     */
    private boolean enabled;

    /**
     * Last size given to setScreenSize, kept so refreshWidgets can size newly built widgets; null
     * until the first call.
     */
    private Point lastPoint;
    /**
     * Preference value compared against "hide" and "auto"; a TV device forces it to "hide".
     */
    private String buttonDisplayMode;
    private Handler handler;

    public InputSourceTouchScreen(Context mContext, String mEmulator, int playerIndex, String mRomPath, Function1 invalidate) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mEmulator, "mEmulator");
        Intrinsics.checkParameterIsNotNull(mRomPath, "mRomPath");
        Intrinsics.checkParameterIsNotNull(invalidate, "invalidate");

        this.context = mContext;
        this.emulator = mEmulator;
        this.playerIndex = playerIndex;
        this.romPath = mRomPath;
        this.invalidator = invalidate;
        this.inputDelegate = new InputSource() {};
        this.widgets = CollectionsKt.emptyList();
        this.pointerWidgets = new SparseArray();

        Looper mainLooper = Looper.getMainLooper();
        Intrinsics.checkExpressionValueIsNotNull(mainLooper, "getMainLooper()");

        this.handler = new HideHandler(mainLooper);
        String buttonDisplay = AppPrefs.getButtonDisplay(mContext);
        Intrinsics.checkExpressionValueIsNotNull(buttonDisplay, "getButtonDisplayMode(mContext)");

        this.buttonDisplayMode = buttonDisplay;
        // Any mode other than "hide" starts visible, including "auto" until its first timeout.
        this.enabled = !Intrinsics.areEqual("hide", this.buttonDisplayMode);
        // Widgets are built before applyDisplayMode, which may start the hide timer.
        reloadWidgets();
        applyDisplayMode();
    }

    /**
     * Static setter that HideHandler uses to switch the overlay off when its message arrives.
     */
    public static void setEnabled(InputSourceTouchScreen screen, boolean enabled) {
        screen.enabled = enabled;
    }

    private void refreshWidgets() {
        // Pairings point at widget objects that reloadWidgets is about to replace, so they are
        // dropped to keep later moves or ups from reaching stale widgets.
        pointerWidgets.clear();
        reloadWidgets();

        // New widgets carry no screen size; the last one seen is applied again, or nothing is
        // applied if setScreenSize has not run yet.
        Point point = this.lastPoint;
        if (point != null) {
            Iterator iterator = widgets.iterator();

            while(iterator.hasNext()) {
                HapticWidget widget = (HapticWidget) iterator.next();
                widget.setScreenSize(point);
            }
        }

    }

    private void applyDisplayMode() {
        // On a TV device the overlay is forced off whatever the preference, which also keeps the
        // auto check below from starting the timer.
        if (StarfishUtils.isTvDevice(context)) {
            enabled = false;
            buttonDisplayMode = "hide";
        }

        if (Intrinsics.areEqual(this.buttonDisplayMode, "auto")) {
            this.scheduleHide();
        }

    }

    private void reloadWidgets() {
        // Takes the full layout for the emulator, then narrows it by the buttons saved for this
        // player, emulator and ROM.
        widgets = ControllerLayouts.getWidgets$default(ControllerLayouts.instance, this.context, this.emulator, false, 4, null);
        Iterable buttonList = ButtonStore.loadButtons(this.context, playerIndex, this.emulator, this.romPath);

        List superButtons = ButtonResolver.INSTANCE.getSuperButtons();
        Intrinsics.checkExpressionValueIsNotNull(buttonList, "sbs");
        Collection buttonCodes = new ArrayList(CollectionsKt.collectionSizeOrDefault(buttonList, 10));

        for (ButtonEntry buttonEntry : (Iterable<ButtonEntry>) buttonList) {
            buttonCodes.add(buttonEntry.code);
        }

        // Super buttons minus the codes saved for this player: if the super buttons are X, Y and Z
        // and only Y has a saved entry, the set is X and Z, and BTN widgets with those codes are
        // dropped below.
        Set takenCodes = CollectionsKt.subtract(superButtons, buttonCodes);

        // Super-button widgets with no super button configured on them are left out
        ArrayList visibleWidgets = new ArrayList();
        for (Object element : widgets) {
            ControlState widget = (HapticWidget) element;
            if (!(ButtonResolver.InputType.BTN == widget.getType() && CollectionsKt.contains(takenCodes, widget.getCode()))) {
                visibleWidgets.add(element);
            }
        }

        widgets = visibleWidgets;
        Iterator iterator = visibleWidgets.iterator();

        while(iterator.hasNext()) {
            HapticWidget widget = (HapticWidget) iterator.next();
            // Each kept widget reports redraws through the host callback.
            widget.setListener(this.invalidator);
        }
    }

    private void scheduleHide() {
        // Dropping any pending message first makes each call restart the 3000 ms countdown instead
        // of stacking timers, so the overlay hides 3 s after the last call.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000L);
    }

    private void hideImmediately() {
        handler.removeMessages(0);
        // Still goes through the handler, so the hide happens when the main looper reaches the
        // message, not during this call.
        handler.sendEmptyMessage(0);
    }

    @Override
    public int getDpadValue(int playerIndex, ButtonResolver.DpadMode dpad) {
        Intrinsics.checkParameterIsNotNull(dpad, "code");
        // Only player 0 is driven by the overlay; any other index reads 0.
        if (playerIndex == 0) {
            Iterator iterator = widgets.iterator();
            Object found = null;

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ControlState widget = (HapticWidget) element;
                // Takes the first d-pad widget whose code matches; its state counts only when it
                // is an Integer, and otherwise, or with no match, the result is 0.
                if (ButtonResolver.InputType.DPAD == widget.getType() && dpad == widget.getCode()) {
                    found = element;
                    break;
                }
            }

            ControlState button = (HapticWidget) found;
            Object state = button != null ? button.getState() : null;

            if (state instanceof Integer) {
                return (Integer) state;
            }

            return 0;
        } else {
            return 0;
        }
    }

    private void cancelHide() {
        // Removes a pending hide, so a stopped screen is not switched off by a timer that would
        // fire later.
        this.handler.removeMessages(0);
    }

    /**
     * Returns the first widget in list order whose bounds contain the point after truncating the
     * coordinates to int, so where widgets overlap the earlier one wins; null when the point hits
     * none.
     */
    private HapticWidget findWidgetAt(float x, float y) {
        Iterator iterator = this.widgets.iterator();

        while(true) {
            HapticWidget widget;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                widget = (HapticWidget) iterator.next();
            } while(!widget.getBounds().contains((int) x, (int) y));

            return widget;
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN,
            priority = 0,
            sticky = true
    )
    public void onMessageEvent(MessageEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // A sticky event posted before registering is still delivered here; removing it stops it
        // from being delivered again at the next onStart registration.
        EventBus.getDefault().removeStickyEvent(event);
        refreshWidgets();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(AssetDownloadEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Only a download that has ended without failure triggers a rebuild; progress and failure
        // events are ignored.
        if (!event.isDownloading() && !event.isFailed()) {
            refreshWidgets();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Bus events reach this object only between ON_START and ON_STOP.
        EventBus.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        cancelHide();
        EventBus.getDefault().unregister(this);
    }

    public void setScreenSize(int width, int height) {
        Point size = new Point(width, height);
        this.lastPoint = size;
        Iterator iterator = this.widgets.iterator();

        while(iterator.hasNext()) {
            HapticWidget widget = (HapticWidget) iterator.next();
            widget.setScreenSize(size);
        }

    }

    @Override
    public int getButtonValue(int playerIndex, ButtonResolver.Button2 btn) {
        Intrinsics.checkParameterIsNotNull(btn, "code");
        if (playerIndex == 0) {
            Iterator iterator = this.widgets.iterator();
            Object found = null;

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ControlState widget = (HapticWidget) element;
                // Same lookup as getDpadValue, but for BTN widgets whose code matches the button.
                if (ButtonResolver.InputType.BTN == widget.getType() && btn == widget.getCode()) {
                    found = element;
                    break;
                }
            }

            ControlState button = (HapticWidget) found;
            Object state = button != null ? button.getState() : null;

            if (state instanceof Integer) {
                return (Integer) state;
            }

            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public int getTurboValue(int playerIndex, ButtonResolver.TurboMode turbo) {
        Intrinsics.checkParameterIsNotNull(turbo, "code");
        if (playerIndex != 0) {
            return 0;
        } else {
            Iterator iterator = widgets.iterator();
            Object found = null;

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ControlState widget = (HapticWidget) element;
                if (ButtonResolver.InputType.TURBO == widget.getType() && turbo == widget.getCode()) {
                    found = element;
                    break;
                }
            }

            // Unlike the other getters, the value comes from getBtnState and only when the match
            // is a TurboWidget; a turbo-typed widget of another class yields 0.
            return found instanceof TurboWidget ? ((TurboWidget) found).getBtnState() : 0;
        }
    }

    @Override
    public void setTurboIndex(int index) {
        Iterator iterator = this.widgets.iterator();
        Object found = null;

        while(iterator.hasNext()) {
            Object element = iterator.next();
            ControlState widget = (HapticWidget) element;
            // Takes the first turbo widget whatever its code and stores the index as its state;
            // without a turbo widget the call does nothing.
            if (ButtonResolver.InputType.TURBO == widget.getType()) {
                found = element;
                break;
            }
        }

        ControlState turboWidget = (HapticWidget) found;
        if (turboWidget != null) {
            turboWidget.setState(index);
        }
    }

    public void drawWidgets(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        // A hidden overlay draws nothing.
        if (!this.enabled) {
            return;
        }

        Iterator iterator = this.widgets.iterator();

        while(iterator.hasNext()) {
            HapticWidget widget = (HapticWidget) iterator.next();
            widget.onDraw(canvas);
        }

    }

    public void dispatchTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        // In auto mode any touch reveals the overlay and pushes back the hide before the enabled
        // check, so the touch that reveals it is also handled.
        if (Intrinsics.areEqual(this.buttonDisplayMode, "auto")) {
            this.enabled = true;
            this.scheduleHide();
        }

        if (!this.enabled) {
            // While hidden, pairings are dropped so no widget keeps a pointer whose lift it will
            // never see.
            pointerWidgets.clear();
            return;
        }

        switch(motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // For DOWN and POINTER_DOWN, getActionIndex names the pointer that just went down;
                // only that pointer is paired, and only if it lands on a widget.
                int actionIndex = motionEvent.getActionIndex();
                int id = motionEvent.getPointerId(actionIndex);
                float motionX = motionEvent.getX(actionIndex);
                float motionY = motionEvent.getY(actionIndex);
                WidgetView widget = findWidgetAt(motionX, motionY);
                if (widget != null) {
                    pointerWidgets.put(id, widget);
                    widget.onTouch(motionEvent, actionIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int actionIndex = motionEvent.getActionIndex();
                int pointerId = motionEvent.getPointerId(actionIndex);
                // An up goes to the widget paired at the down or the last move, even if the finger
                // has since left it, and the pairing is removed whether or not one existed.
                WidgetView widget = (HapticWidget) pointerWidgets.get(pointerId);
                if (widget != null) {
                    widget.onTouch(motionEvent, actionIndex);
                }
                pointerWidgets.remove(pointerId);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A MOVE carries every active pointer, so each is checked against the widget under
                // it now.
                Iterator indices = RangesKt.until(0, motionEvent.getPointerCount()).iterator();

                while(indices.hasNext()) {
                    int index = ((IntIterator) indices).nextInt();
                    int pointerId = motionEvent.getPointerId(index);
                    float motionX = motionEvent.getX(index);
                    float motionY = motionEvent.getY(index);
                    HapticWidget eventW = findWidgetAt(motionX, motionY);

                    // A pointer sliding off a widget cancels it there; a d-pad keeps its pointer
                    if (!Intrinsics.areEqual(eventW, pointerWidgets.get(pointerId))
                            && !(pointerWidgets.get(pointerId) instanceof DpadWidget)) {
                        ScalableLayoutWidget oldW = (HapticWidget) pointerWidgets.get(pointerId);
                        if (oldW != null) {
                            // Coordinates become widget-local and clamped to the widget's size:
                            // with bounds left 100, top 200, 80 by 80 and a pointer at (250, 230),
                            // x gives min(80, 150) = 80 and y gives min(80, 30) = 30, so the
                            // cancel lands at (80, 30) on the right edge.
                            float ox = Math.max(0.0F, Math.min(oldW.getBounds().width(), motionX - oldW.getBounds().left));
                            float oy = Math.max(0.0F, Math.min(oldW.getBounds().height(), motionY - oldW.getBounds().top));
                            WidgetView oldView = (HapticWidget) pointerWidgets.get(pointerId);
                            // The cancel is a new single-pointer event, which is why index 0 is
                            // passed below.
                            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), MotionEvent.ACTION_CANCEL, ox, oy, motionEvent.getMetaState());
                            Intrinsics.checkExpressionValueIsNotNull(cancelEvent, "obtain(event.downTime, e\u2026 ox, oy, event.metaState)");
                            oldView.onTouch(cancelEvent, 0);
                        }

                        // The widget now under the pointer, or null when it is off all widgets,
                        // becomes the pairing; a pointer paired to null that later slides onto a
                        // widget is picked up here and gets MOVEs without a DOWN.
                        pointerWidgets.put(pointerId, eventW);
                    }

                    WidgetView current = (HapticWidget) pointerWidgets.get(pointerId);
                    if (current != null) {
                        current.onTouch(motionEvent, index);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancel reaches every paired widget with index 0, and then all pairings end.
                for (int i = 0; i < pointerWidgets.size(); i++) {
                    WidgetView widget = (HapticWidget) pointerWidgets.valueAt(i);
                    if (widget != null) {
                        widget.onTouch(motionEvent, 0);
                    }
                }
                pointerWidgets.clear();
                break;
            }
        }
    }

    public void hideIfAuto() {
        if (Intrinsics.areEqual(this.buttonDisplayMode, "auto")) {
            // Only auto mode hides on request; other modes keep their current state.
            this.hideImmediately();
        }
    }

    public final class HideHandler extends Handler {
        public HideHandler(Looper looper) {
            super(looper);
            Intrinsics.checkParameterIsNotNull(looper, "looper");
        }

        @Override
        public void handleMessage(Message msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            // Only message 0 disables the overlay; other messages go to the default Handler
            // handling.
            if (msg.what == 0) {
                InputSourceTouchScreen.setEnabled(InputSourceTouchScreen.this, false);
            } else {
                super.handleMessage(msg);
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
