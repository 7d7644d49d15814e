/*
 * Binds FragmentMyGameInfo's two text views from a view source into its fields and returns an
 * unbinder that can later drop the fragment reference. Each view is looked up by id and cast into
 * the matching field before the unbinder from createUnbinder is returned.
 */
package com.zalbevo.starfish.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalbevo.starfish.R;

public class FragmentMyGameInfo$$ViewBinder<T extends FragmentMyGameInfo> implements ViewBinder<T> {
    @Override
    public butterknife.Unbinder bind(Finder finder, T target, Object source) {
        MyGameInfoUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // A missing id makes findRequiredView fail with an error naming the field, instead of
        // leaving the field null.
        view = finder.findRequiredView(source, R.id.tvInfo1, "field 'mTvInfo1'");
        target.mTvInfo1 = finder.castView(view, R.id.tvInfo1, "field 'mTvInfo1'");
        view = finder.findRequiredView(source, R.id.tvInfo2, "field 'mTvInfo2'");
        target.mTvInfo2 = finder.castView(view, R.id.tvInfo2, "field 'mTvInfo2'");
        return unbinder;
    }

    protected MyGameInfoUnbinder<T> createUnbinder(T target) {
        return new MyGameInfoUnbinder<T>(target);
    }

    protected static class MyGameInfoUnbinder<T extends FragmentMyGameInfo> implements Unbinder {
        private T target;

        protected MyGameInfoUnbinder(T target) { this.target = target; }

        @Override
        public void unbind() {
            // Only this reference is cleared; the fragment's fields keep their views.
            target = null;
        }
    }
}
