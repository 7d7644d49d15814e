/*
 * Draws one button of the keymap editor from a supplied drawable, plays a press animation when its
 * pressed state flips, and plays a focus animation while it holds focus. Focus changes and
 * setBtnDefined both lead into updateFocusState. That method starts the lazily built animator
 * while the view is focused. Once focus is lost, it ends the animator and swaps the view
 * background according to the mapping state. FocusAnimatorFactory builds the animator on first
 * use, and on newer platforms its end listener calls back into updateFocusState.
 */
package com.zalbevo.starfish.ui.widget.keymapeditor;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.zalbevo.starfish.R;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class KeymapButtonView extends View {
    /**
     * Starts empty as a LinkedHashMap, so iteration keeps insertion order.
     */
    public Map properties;
    /**
     * True once the button has a mapping; it is read only while the view is unfocused, to pick the
     * background.
     */
    private boolean defined;
    /**
     * Last state given to setBtnPressed, so repeating the same state plays no animation.
     */
    private boolean pressed;
    /**
     * Drawn in onDraw and stretched to the view size in onSizeChanged; both callbacks throw if it
     * is null.
     */
    private Drawable background;
    private final Lazy focusAnimatorLazy;

    /**
     * The first call runs FocusAnimatorFactory; later calls return that same animator.
     */
    private final Animator getFocusAnimator() {
        return (Animator) this.focusAnimatorLazy.getValue();
    }

    private final void updateFocusState() {
        if (this.hasFocus()) {
            Animator focusAnimator = this.getFocusAnimator();
            // Starting only when idle keeps repeated focus callbacks from restarting the animation
            // midway.
            if (!focusAnimator.isRunning()) {
                focusAnimator.start();
            }
        } else {
            Animator focusAnimator = this.getFocusAnimator();
            // end() jumps to the final values and fires onAnimationEnd, which on newer platforms
            // calls back into this method.
            if (focusAnimator.isRunning()) {
                focusAnimator.end();
            }

            // Buttons without a mapping get a translucent dark background, mapped ones none
            ViewCompat.setBackground(this, this.defined ? null : new ColorDrawable(855638016));
        }

    }

    /**
     * View draws its own background before onDraw, so the supplied drawable lands on top of
     * whatever background updateFocusState set.
     */
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        Drawable drawable = this.background;
        // Throws NullPointerException if the view was built with a null drawable.
        Intrinsics.checkNotNull(drawable);

        drawable.draw(canvas);
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.updateFocusState();
    }

    /**
     * Bounds always span the whole view; for example, a 120x80 view gives bounds (0, 0, 120, 80).
     */
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Drawable drawable = this.background;
        Intrinsics.checkNotNull(drawable);

        drawable.setBounds(0, 0, width, height);
    }

    /**
     * Re-running the focus logic applies the new background at once when the view is unfocused;
     * while focused, it only keeps the animation going.
     */
    public final void setBtnDefined(boolean isDefined) {
        this.defined = isDefined;
        this.updateFocusState();
    }

    public final void setBtnPressed(boolean isPressed) {
        Boolean newState;
        // newState holds isPressed when it differs from the stored state, else null. For example,
        // stored false with isPressed true gives true and plays the down animation, while a second
        // call with true gives null and does nothing.
        if (newState = this.pressed != isPressed) {
            newState = isPressed;
        }else{
            newState = null;
        }

        Boolean changedState = newState;
        if (changedState != null) {
            if (this.pressed = (newState = changedState)) {
                this.startAnimation(AnimationUtils.loadAnimation(
                        this.getContext(),
                        R.anim.gamepad_button_down
                ));
            } else {
                this.startAnimation(AnimationUtils.loadAnimation(
                        this.getContext(),
                        R.anim.gamepad_button_up
                ));
            }
        }

    }

    /**
     * No animator is built here; the lazy defers inflation until the first focus-state update.
     */
    public KeymapButtonView(Context context, Drawable drawable) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.properties = new LinkedHashMap();
        this.background = drawable;
        this.focusAnimatorLazy = LazyKt.lazy(new FocusAnimatorFactory(context, this));
    }

    // Lets the focus animation listeners re-apply the focus state
    public static final void refreshFocusState(KeymapButtonView view) {
        view.updateFocusState();
    }

    // Creates the focus animator; older platforms fall back to an alpha animation
    static final class FocusAnimatorFactory extends Lambda implements Function0 {
        final KeymapButtonView view;
        final Context context;

        @Override
        public final Animator invoke() {
            Animator animator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                animator = AnimatorInflater.loadAnimator(context, R.animator.gamepad_button_selected_background);
                KeymapButtonView this_ = view;
                animator.setTarget(this_);
                FocusAnimationEndListener listener = new FocusAnimationEndListener(this_);
                animator.addListener(listener);
            } else {
                animator = AnimatorInflater.loadAnimator(this.context, R.animator.gamepad_button_selected_alpha);
                KeymapButtonView this_ = view;
                animator.setTarget(this_);
                AlphaResetListener listener = new AlphaResetListener(view);
                animator.addListener(listener);
            }

            return animator;
        }

        FocusAnimatorFactory(Context context, KeymapButtonView view) {
            super(0);
            this.context = context;
            this.view = view;
        }

        /**
         * Runs after every end, natural or forced, and re-runs updateFocusState. That restarts the
         * animation if the view is still focused and the animator no longer reports running, or
         * otherwise resets the background.
         */
        public static final class FocusAnimationEndListener extends AnimatorListenerAdapter {
            final KeymapButtonView view;

            public void onAnimationEnd(Animator animation) {
                Intrinsics.checkNotNullParameter(animation, "animation");
                super.onAnimationEnd(animation);
                KeymapButtonView.refreshFocusState(this.view);
            }

            FocusAnimationEndListener(KeymapButtonView view) {
                this.view = view;
            }
        }

        /**
         * Restores full opacity so the button is not left faded after the alpha animation; unlike
         * the other listener, it does not re-run the focus logic.
         */
        public static final class AlphaResetListener extends AnimatorListenerAdapter {
            final KeymapButtonView view;

            @Override
            public void onAnimationEnd(Animator animation) {
                Intrinsics.checkNotNullParameter(animation, "animation");
                super.onAnimationEnd(animation);
                this.view.setAlpha(1.0F);
            }

            AlphaResetListener(KeymapButtonView view) {
                this.view = view;
            }
        }
    }
}
