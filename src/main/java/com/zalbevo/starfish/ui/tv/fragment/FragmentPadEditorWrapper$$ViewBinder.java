/*
 * Binds the pad editor fragment's list, focus-handling container and editor dock from an inflated
 * view onto the fragment's fields, and returns an unbinder that clears them again. Each lookup
 * goes through the finder's required-view call, so a missing id fails during binding with the
 * quoted field name in the message.
 */
package com.zalbevo.starfish.ui.tv.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalbevo.starfish.R;

public class FragmentPadEditorWrapper$$ViewBinder<T extends FragmentPadEditorWrapper> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view = finder.findRequiredView(source, R.id.rv_emu_list, "field \'mRecyclerView\'");
        target.mRecyclerView = finder.castView(view, R.id.rv_emu_list, "field \'mRecyclerView\'");
        view = finder.findRequiredView(source, R.id.container_list, "field \'mFocusManageLayout\'");
        target.mFocusManageLayout = finder.castView(view, R.id.container_list, "field \'mFocusManageLayout\'");
        target.mFrgEditor = finder.findRequiredView(source, R.id.pad_editor_docker, "field \'mFrgEditor\'");
        return unbinder;
    }

    /**
     * Kept as a separate protected hook so a subclass can return its own unbinder for the same
     * target.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends FragmentPadEditorWrapper> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind finds the target already nulled and throws instead of passing
            // silently.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mRecyclerView = null;
            target.mFocusManageLayout = null;
            target.mFrgEditor = null;
            target = null;
        }
    }
}
