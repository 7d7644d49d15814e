package com.zalbevo.starfish.ui.widget.keymapeditor;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.core.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.zalbevo.starfish.R;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class KeymapButtonView extends View {
    public Map properties;
    private boolean defined;
    private boolean pressed;
    private Drawable background;
    private final Lazy focusAnimatorLazy;

    private final Animator getFocusAnimator() {
        return (Animator) this.focusAnimatorLazy.getValue();
    }

    private final void updateFocusState() {
        if (this.hasFocus()) {
            Animator focusAnimator = this.getFocusAnimator();
            if (!focusAnimator.isRunning()) {
                focusAnimator.start();
            }
        } else {
            Animator focusAnimator = this.getFocusAnimator();
            if (focusAnimator.isRunning()) {
                focusAnimator.end();
            }

            // Buttons without a mapping get a translucent dark background, mapped ones none
            ViewCompat.setBackground(this, this.defined ? null : new ColorDrawable(855638016));
        }

    }

    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        Drawable drawable = this.background;
        Intrinsics.checkNotNull(drawable);

        drawable.draw(canvas);
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.updateFocusState();
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Drawable drawable = this.background;
        Intrinsics.checkNotNull(drawable);

        drawable.setBounds(0, 0, width, height);
    }

    public final void setBtnDefined(boolean isDefined) {
        this.defined = isDefined;
        this.updateFocusState();
    }

    public final void setBtnPressed(boolean isPressed) {
        Boolean newState;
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

    public KeymapButtonView(Context context, Drawable drawable) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.properties = new LinkedHashMap();
        this.background = drawable;
        this.focusAnimatorLazy = LazyKt.lazy(new KeymapButtonView$FocusAnimatorFactory(context, this));
    }

    // Lets the focus animation listeners re-apply the focus state
    public static final void refreshFocusState(KeymapButtonView view) {
        view.updateFocusState();
    }
}
