/*
 * Binds the dock layout's container and resize button onto its fields, and routes the button's
 * clicks to the layout's onClick through a debouncing listener. The unbinder keeps its own
 * reference to the button view, so unbind can detach the click listener after the field has been
 * cleared. Required lookups fail at bind time with the field name, and the resize button's message
 * names both the field and the method.
 */
package com.zalbevo.starfish.ui.widget.dockview;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalbevo.starfish.R;

public class DockLayout$$ViewBinder<T extends DockLayout> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view = (View)finder.findRequiredView(source, R.id.fl_dock_container, "field \'mDockContainer\'");
        target.mDockContainer = (ConstraintLayout)finder.castView(view, R.id.fl_dock_container, "field \'mDockContainer\'");
        view = (View)finder.findRequiredView(source, R.id.btn_resize, "field \'mBtnResize\' and method \'onClick\'");
        target.mBtnResize = (ImageButton)finder.castView(view, R.id.btn_resize, "field \'mBtnResize\'");
        unbinder.resizeButtonView = view;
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

    protected static class InnerUnbinder<T extends DockLayout> implements Unbinder {
        private T target;
        View resizeButtonView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind throws, because the target and the button reference are already
            // null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mDockContainer = null;
            target.mBtnResize = null;
            resizeButtonView.setOnClickListener(null);
            resizeButtonView = null;
            target = null;
        }
    }
}
