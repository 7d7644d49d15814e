/*
 * Binds the common quick-setting fragment for ButterKnife: it assigns the required grid view to
 * mGvActions and wires the exit button to the target's onClick through a debouncing listener. The
 * returned unbinder keeps both the target and the button view.
 */
package com.zalbevo.starfish.ui.fragment;

import butterknife.internal.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentQuickSettingCommon$$ViewBinder<T extends FragmentQuickSettingCommon> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.gv_actions, "field 'mGvActions'");
        target.mGvActions = finder.castView(view, R.id.gv_actions, "field 'mGvActions'");
        view = finder.findRequiredView(source, R.id.btn_exit, "method 'onClick'");
        unbinder.view = view;
        // DebouncingOnClickListener ignores repeat clicks arriving in quick succession, so a
        // double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends FragmentQuickSettingCommon> implements Unbinder {
        private T target;
        View view;
        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Clears only the target; the stored button view and its click listener are left as
            // set.
            target = null;
        }
    }
}
