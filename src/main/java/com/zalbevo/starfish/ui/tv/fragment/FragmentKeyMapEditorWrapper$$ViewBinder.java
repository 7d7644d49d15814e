/*
 * Binds the three views of the key map editor wrapper to their fields by resource id and returns
 * an unbinder that clears them again. bind looks up each required view in the source, casting the
 * list and its focus container to their field types. The returned InnerUnbinder keeps the target
 * until unbind sets the fields back to null.
 */
package com.zalbevo.starfish.ui.tv.fragment;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentKeyMapEditorWrapper$$ViewBinder<T extends FragmentKeyMapEditorWrapper>
    implements ViewBinder<T> {

    @Override public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder unbinder = createUnbinder(target);
        target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.rv_emu_list, "field 'mRecyclerView'"), R.id.rv_emu_list, "field 'mRecyclerView'");
        target.mFocusManageLayout = finder.castView(finder.findRequiredView(source,R.id.container_list, "field 'mFocusManageLayout'"),R.id.container_list, "field 'mFocusManageLayout'");
        target.mFrgEditor = finder.findRequiredView(source, R.id.pad_editor_docker, "field 'mFrgEditor'");
        return unbinder;
    }

    protected <T extends FragmentKeyMapEditorWrapper> InnerUnbinder createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    protected static class InnerUnbinder<T extends FragmentKeyMapEditorWrapper> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind fails here, because the first call clears target at its end.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mRecyclerView = null;
            target.mFocusManageLayout = null;
            target.mFrgEditor = null;
            target = null;
        }
    }
}
