package com.zalbevo.starfish.ui.tv.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.c_2;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.tv.widget.FocusManageLayout;

public class FragmentPadEditorWrapper$$ViewBinder<T extends FragmentPadEditorWrapper> implements c_2<T> {
    @Override
    public Unbinder a(final b_2 finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view1 = (View)finder.a(source, R.id.rv_emu_list, "field \'mRecyclerView\'");
        target.mRecyclerView = (RecyclerView)finder.a(view1, R.id.rv_emu_list, "field \'mRecyclerView\'");
        view1 = (View)finder.a(source, R.id.container_list, "field \'mFocusManageLayout\'");
        target.mFocusManageLayout = (FocusManageLayout)finder.a(view1, R.id.container_list, "field \'mFocusManageLayout\'");
        target.mFrgEditor = (View)finder.a(source, R.id.pad_editor_docker, "field \'mFrgEditor\'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends FragmentPadEditorWrapper> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }
    }
}
