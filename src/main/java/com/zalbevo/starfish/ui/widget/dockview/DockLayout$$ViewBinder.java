package com.zalbevo.starfish.ui.widget.dockview;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;
import butterknife.a.c_2;

import com.zalbevo.starfish.R;

public class DockLayout$$ViewBinder<T extends DockLayout> implements c_2<T> {
    @Override
    public Unbinder a(b_2 finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view = (View)finder.a(source, R.id.fl_dock_container, "field \'mDockContainer\'");
        target.mDockContainer = (ConstraintLayout)finder.a(view, R.id.fl_dock_container, "field \'mDockContainer\'");
        view = (View)finder.a(source, R.id.btn_resize, "field \'mBtnResize\' and method \'onClick\'");
        target.mBtnResize = (ImageButton)finder.a(view, R.id.btn_resize, "field \'mBtnResize\'");
        unbinder.resizeButtonView = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View v) {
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
    }
}
