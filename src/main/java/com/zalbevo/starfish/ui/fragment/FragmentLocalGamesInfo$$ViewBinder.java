/*
 * Binds a FragmentLocalGamesInfo's two text views from a view source and routes taps on the second
 * view to the fragment's onClick. bind fills both fields and then installs a debouncing listener
 * that forwards each accepted tap. The returned unbinder holds the fragment and the clickable view
 * and releases both on unbind.
 */
package com.zalbevo.starfish.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalbevo.starfish.R;

public class FragmentLocalGamesInfo$$ViewBinder<T extends FragmentLocalGamesInfo> implements ViewBinder<T> {
    @Override
    public butterknife.Unbinder bind(final Finder finder, final T target, Object source) {
        LocalGamesInfoUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.tvInfo1, "field 'mTvInfo1'");
        target.mTvInfo1 = finder.castView(view, R.id.tvInfo1, "field 'mTvInfo1'");
        // This one lookup serves both the field and the click binding, so its error text names
        // both.
        view = finder.findRequiredView(source, R.id.tvInfo2, "field 'mTvInfo2' and method 'onClick'");
        target.mTvInfo2 = finder.castView(view, R.id.tvInfo2, "field 'mTvInfo2'");
        // The view is stored so that unbind can release it; unbind does not remove the listener
        // from the view.
        unbinder.clickableView = view;
        // DebouncingOnClickListener ignores a further tap while an earlier accepted tap is still
        // pending, so rapid double taps reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        return unbinder;
    }

    protected LocalGamesInfoUnbinder<T> createUnbinder(T target) {
        return new LocalGamesInfoUnbinder<T>(target);
    }

    protected static class LocalGamesInfoUnbinder<T extends FragmentLocalGamesInfo> implements butterknife.Unbinder {
        private T target;

        View clickableView;

        protected LocalGamesInfoUnbinder(T target) { this.target = target; }

        @Override
        public void unbind() {
            target = null;
            clickableView = null;
        }
    }
}
