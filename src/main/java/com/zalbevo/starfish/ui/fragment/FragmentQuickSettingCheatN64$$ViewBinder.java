/*
 * Binds the cheat fragment's views for ButterKnife: bind looks up three required views in source
 * by id and assigns them to the target's fields, then returns an unbinder that holds only the
 * target.
 */
package com.zalbevo.starfish.ui.fragment;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentQuickSettingCheatN64$$ViewBinder<T extends FragmentQuickSettingCheatN64> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails with the quoted field description if the id is absent, so each of
        // these ids must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.rv_list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.rv_list, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.cl_list_container, "field 'mListContainer'");
        target.mListContainer = view;
        view = finder.findRequiredView(source, R.id.rl_alert_container, "field 'mAlertContainer'");
        target.mAlertContainer = view;
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends FragmentQuickSettingCheatN64> implements Unbinder {
        private T target;
        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Only drops the reference to the target; the fields assigned in bind stay set on the
            // fragment.
            target = null;
        }
    }
}
