package com.zalbevo.starfish.ui.widget.keymapeditor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import k1.Oo0OoO_2;

public final class KeymapButtonView$FocusAnimatorFactory$FocusAnimationEndListener extends AnimatorListenerAdapter {
    final KeymapButtonView view;

    public void onAnimationEnd(Animator animation) {
        Oo0OoO_2.O0O0Oo(animation, "animation");
        super.onAnimationEnd(animation);
        KeymapButtonView.refreshFocusState(this.view);
    }

    KeymapButtonView$FocusAnimatorFactory$FocusAnimationEndListener(KeymapButtonView view) {
        this.view = view;
    }
}
