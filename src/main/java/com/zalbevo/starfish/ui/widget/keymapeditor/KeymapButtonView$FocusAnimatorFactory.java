package com.zalbevo.starfish.ui.widget.keymapeditor;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Build;

import com.zalbevo.starfish.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Creates the focus animator; older platforms fall back to an alpha animation
final class KeymapButtonView$FocusAnimatorFactory extends Lambda implements Function0 {
    final KeymapButtonView view;
    final Context context;

    @Override
    public final Animator invoke() {
        Animator animator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            animator = AnimatorInflater.loadAnimator(context, R.animator.gamepad_button_selected_background);
            KeymapButtonView this_ = view;
            animator.setTarget(this_);
            KeymapButtonView$FocusAnimatorFactory$FocusAnimationEndListener listener = new KeymapButtonView$FocusAnimatorFactory$FocusAnimationEndListener(this_);
            animator.addListener(listener);
        } else {
            animator = AnimatorInflater.loadAnimator(this.context, R.animator.gamepad_button_selected_alpha);
            KeymapButtonView this_ = view;
            animator.setTarget(this_);
            KeymapButtonView$FocusAnimatorFactory$AlphaResetListener listener = new KeymapButtonView$FocusAnimatorFactory$AlphaResetListener(view);
            animator.addListener(listener);
        }

        return animator;
    }

    KeymapButtonView$FocusAnimatorFactory(Context context, KeymapButtonView view) {
        super(0);
        this.context = context;
        this.view = view;
    }
}
