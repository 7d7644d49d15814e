package com.zalbevo.starfish.ui.widget.keymapeditor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class KeymapButtonView$FocusAnimatorFactory$FocusAnimationEndListener extends AnimatorListenerAdapter {
    final KeymapButtonView view;

    public void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        super.onAnimationEnd(animation);
        KeymapButtonView.refreshFocusState(this.view);
    }

    KeymapButtonView$FocusAnimatorFactory$FocusAnimationEndListener(KeymapButtonView view) {
        this.view = view;
    }
}
