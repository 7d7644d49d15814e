package com.zalbevo.starfish.ui.widget.keymapeditor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class KeymapButtonView$FocusAnimatorFactory$AlphaResetListener extends AnimatorListenerAdapter {
    final KeymapButtonView view;

    @Override
    public void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        super.onAnimationEnd(animation);
        this.view.setAlpha(1.0F);
    }

    KeymapButtonView$FocusAnimatorFactory$AlphaResetListener(KeymapButtonView view) {
        this.view = view;
    }
}
