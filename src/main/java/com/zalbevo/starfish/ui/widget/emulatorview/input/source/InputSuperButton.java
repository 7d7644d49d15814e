/*
 * Wraps another InputSource and lays scripted super button sequences, loaded from ButtonStore for
 * this player, emulator and ROM, over its values. Each loaded entry gets a SuperButtonState that
 * steps through the entry's item groups, one step per updateButtons call, once its trigger button
 * has been pressed. updateButtons rebuilds the button overrides and the dpad override from all
 * states, and the getters return those overrides before asking the wrapped source. A MessageEvent
 * on the EventBus reloads the entries, and registration on the bus follows the lifecycle's start
 * and stop.
 */
package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.content.Context;

import event.MessageEvent;

import gamepad.ButtonResolver;

import input.InputSource;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import model.ButtonEntry;
import model.SuperButtonItem;

import app.storage.ButtonStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Super Button modes
 */
public final class InputSuperButton implements InputSource, LifecycleObserver {

    private final InputSource source;
    private final Context context;
    private final String emulator;
    private final int playerIndex;
    private final String romPath;

    /**
     * One SuperButtonState per loaded entry, in the order the store returns them.
     */
    private final List buttons;
    /**
     * Button to value for the current step, rebuilt on each updateButtons; any key present here
     * overrides the wrapped source.
     */
    private final Map codeValues;
    /**
     * Dpad value taken from the first state whose current group has a DPAD item; null passes the
     * dpad through.
     */
    private Integer overrideValue;

    public InputSuperButton(InputSource source, Lifecycle lifecycle, Context mContext, String mEmulator, int playerIndex, String mRomPath) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        Intrinsics.checkParameterIsNotNull(lifecycle, "lifecycle");
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mEmulator, "mEmulator");
        Intrinsics.checkParameterIsNotNull(mRomPath, "mRomPath");
        this.source = source;
        this.context = mContext;
        this.emulator = mEmulator;
        this.playerIndex = playerIndex;
        this.romPath = mRomPath;
        this.buttons = new ArrayList();
        this.codeValues = new LinkedHashMap();
        this.loadButtons();
        lifecycle.addObserver(this);
    }

    @Override
    public int getDpadValue(int player, ButtonResolver.DpadMode dpadMode) {
        Intrinsics.checkParameterIsNotNull(dpadMode, "code");
        // The override, when set, is returned for every player and every dpad mode.
        return this.overrideValue != null
                ? this.overrideValue
                : this.source.getDpadValue(player, dpadMode);
    }

    @Override
    public void setTurboIndex(int index) {
        this.source.setTurboIndex(index);
    }

    @Override
    public int getButtonValue(int player, ButtonResolver.Button2 button) {
        Intrinsics.checkParameterIsNotNull(button, "code");
        // Keys are buttons only, so an override applies to every player.
        Integer ret = (Integer) this.codeValues.get(button);
        return ret != null ? ret.intValue() : this.source.getButtonValue(player, button);
    }

    @Override
    public int getTurboValue(int player, ButtonResolver.TurboMode turboMode) {
        Intrinsics.checkParameterIsNotNull(turboMode, "code");
        return this.source.getTurboValue(player, turboMode);
    }

    /**
     * Because the subscription is sticky, the last posted MessageEvent is delivered again on each
     * registration, so every onStart after such a post reloads the entries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1, sticky = true)
    public final void onMessageEvent(MessageEvent messageEvent) {
        Intrinsics.checkParameterIsNotNull(messageEvent, "event");
        this.reload();
    }

    /**
     * All three collections are cleared first, because loadButtons only appends and old overrides
     * would otherwise linger.
     */
    private final void reload() {
        this.codeValues.clear();
        this.overrideValue = null;
        this.buttons.clear();
        this.loadButtons();
    }

    private final void loadButtons() {
        // Appends to buttons without clearing, so any caller besides the constructor must clear
        // first, as reload does.
        Iterable sbs = ButtonStore.loadButtons(this.context, this.playerIndex, this.emulator, this.romPath);
        Intrinsics.checkExpressionValueIsNotNull(sbs, "sbs");
        Iterator it = sbs.iterator();
        while (it.hasNext()) {
            List list = this.buttons;
            Object item = it.next();
            Intrinsics.checkExpressionValueIsNotNull(item, "it");
            list.add(new SuperButtonState((ButtonEntry) item));
        }
    }

    /**
     * Each call moves every state one step and rebuilds both overrides from scratch.
     */
    public final void updateButtons() {
        this.codeValues.clear();
        this.overrideValue = null;
        for (SuperButtonState sbm : (List<SuperButtonState>) this.buttons) {
            boolean isPressed;
            ButtonResolver.Button2 code = sbm.getSourceButton().code;
            Intrinsics.checkExpressionValueIsNotNull(code, "sbm.mSb.code");
            // The trigger is read through this object for player 0, so a state can see values that
            // earlier states in the list wrote this pass; only the exact value 1 counts as
            // pressed.
            isPressed = 1 == this.getButtonValue(0, code);
            sbm.advance(isPressed);
            this.codeValues.putAll(sbm.getButtonValues());
            // The first state that gives a DPAD value keeps it; later ones cannot replace it this
            // pass.
            if (this.overrideValue == null) {
                this.overrideValue = sbm.getDpadItemValue();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStart() {
        EventBus.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Walks one entry's item groups: groupIndex picks the current group, itemIndex counts steps
     * within it, and finished means nothing is being output.
     */
    private static final class SuperButtonState {
        private final ButtonEntry sourceButton;
        private int itemIndex;
        private int groupIndex;
        private boolean finished;

        public SuperButtonState(ButtonEntry mSb) {
            Intrinsics.checkParameterIsNotNull(mSb, "mSb");
            this.sourceButton = mSb;
            // Starts finished, so it outputs nothing until its trigger is first pressed.
            this.finished = true;
        }

        private final void reset() {
            this.finished = false;
            this.itemIndex = 0;
            this.groupIndex = 0;
        }

        /**
         * Builds the overrides from the BTN items of the current group by converting each code
         * with Button2.valueOf, which throws IllegalArgumentException for a name that is not a
         * constant; if two items share a code, the later one wins in toMap.
         */
        public final Map getButtonValues() {
            if (this.finished) {
                return MapsKt.emptyMap();
            } else {
                Iterable iterable = this.sourceButton.itemGroups.get(this.groupIndex).items;
                Intrinsics.checkExpressionValueIsNotNull(iterable, "mSb.itemGroups[mItemGroupIndex].items");
                Collection filtered = new ArrayList();
                for (Object element : iterable) {
                    SuperButtonItem it = (SuperButtonItem) element;
                    if (ButtonResolver.InputType.BTN == it.type) {
                        filtered.add(element);
                    }
                }

                iterable = (List) filtered;
                Collection pairs = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));

                for (Object element : iterable) {
                    SuperButtonItem it = (SuperButtonItem) element;
                    String c = it.code;
                    Intrinsics.checkExpressionValueIsNotNull(c, "it.code");
                    ButtonResolver.Button2 button = ButtonResolver.Button2.valueOf(c);
                    Pair pair = TuplesKt.to(button, it.value);
                    pairs.add(pair);
                }

                Map value;
                value = MapsKt.toMap((List) pairs);
                return value;
            }
        }

        /**
         * Returns the value of the first DPAD item in the current group, or null if the group has
         * none or the state is finished.
         */
        public final Integer getDpadItemValue() {
            if (this.finished) {
                return null;
            } else {
                Iterable iterable = this.sourceButton.itemGroups.get(this.groupIndex).items;
                Intrinsics.checkExpressionValueIsNotNull(iterable, "mSb.itemGroups[mItemGroupIndex].items");
                Iterator iterator = iterable.iterator();
                boolean isDpad;
                Object element;
                do {
                    if (!iterator.hasNext()) {
                        element = null;
                        break;
                    }

                    element = iterator.next();
                    SuperButtonItem it = (SuperButtonItem) element;
                    isDpad = ButtonResolver.InputType.DPAD == it.type;
                } while (!isDpad);

                SuperButtonItem found = (SuperButtonItem) element;
                return found != null ? found.value : null;
            }
        }

        /**
         * With groups g0 (repeatCount 2) and g1 (repeatCount 1) and loop off, a press from
         * finished resets and then steps to itemIndex 1 in g0, the next call to 2, then 3 > 2
         * moves to g1 with itemIndex 1, and the next call runs past the end and finishes, so g0 is
         * output for two calls and g1 for one. Once started, the sequence runs on even after
         * release, and it loops back to g0 only if the trigger is still held at the wrap;
         * itemGroups must not be empty.
         */
        public final void advance(boolean isPressed) {
            if (isPressed || !this.finished) {
                if (isPressed && this.finished) {
                    this.reset();
                }

                this.itemIndex++;
                if (this.itemIndex > this.sourceButton.itemGroups.get(this.groupIndex).repeatCount) {
                    this.itemIndex = 1;
                    this.groupIndex++;
                    if (this.groupIndex >= this.sourceButton.itemGroups.size()) {
                        if (isPressed && this.sourceButton.loop) {
                            this.groupIndex = 0;
                        } else {
                            this.finished = true;
                        }
                    }
                }

            }
        }

        public final ButtonEntry getSourceButton() {
            return this.sourceButton;
        }
    }
}
