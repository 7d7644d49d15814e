/*
 * Binds the two text views of a FragmentDownloadInfo from a view source into its fields and
 * returns a handle that can later drop its reference to the fragment. bind looks up each view by
 * id, casts it into the matching field, and returns the unbinder made by createUnbinder.
 */
package com.zalbevo.starfish.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalbevo.starfish.R;

public class FragmentDownloadInfo$$ViewBinder<T extends FragmentDownloadInfo> implements ViewBinder<T> {
    @Override
    public butterknife.Unbinder bind(Finder finder, T target, Object source) {
        DownloadInfoUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView raises an error instead of returning null when the id is absent, and
        // the quoted text names the field in that error.
        view = finder.findRequiredView(source, R.id.tvInfo1, "field 'mTvInfo1'");
        target.mTvInfo1 = finder.castView(view, R.id.tvInfo1, "field 'mTvInfo1'");
        view = finder.findRequiredView(source, R.id.tvInfo2, "field 'mTvInfo2'");
        target.mTvInfo2 = finder.castView(view, R.id.tvInfo2, "field 'mTvInfo2'");
        return unbinder;
    }

    protected DownloadInfoUnbinder<T> createUnbinder(T target) {
        return new DownloadInfoUnbinder<T>(target);
    }

    protected static class DownloadInfoUnbinder<T extends FragmentDownloadInfo> implements Unbinder {
        private T target;

        protected DownloadInfoUnbinder(T target) { this.target = target; }

        @Override
        public void unbind() {
            // Only the unbinder's own reference is cleared; mTvInfo1 and mTvInfo2 on the fragment
            // keep their views.
            target = null;
        }
    }
}
