/*
 * Binds the activity's progress bar and info text view to its fields through the ButterKnife
 * ViewBinder interface, and returns an unbinder that clears both fields again.
 */
package com.zalbevo.starfish.ui;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class EmulatorDownloadActivity$$ViewBinder<T extends EmulatorDownloadActivity> implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        // Casts the untyped target to the activity so the typed bindViews can assign its
        // package-visible view fields.
        return bindViews(finder, (EmulatorDownloadActivity) target, source);
    }

    public Unbinder bindViews(Finder finder, EmulatorDownloadActivity target, Object source) {
        // The unbinder is created before the lookups and holds the same target whose fields are
        // filled below.
        Unbinder unbinder = createUnbinder(target);
        // findRequiredView throws when the layout lacks the id, and the quoted field name goes
        // into that error message.
        target.mProgressBar = finder.castView(finder.findRequiredView(source, R.id.pg_bar, "field 'mProgressBar'"), R.id.pg_bar, "field 'mProgressBar'");
        target.mTvInfo = finder.castView(finder.findRequiredView(source, R.id.tv_info, "field 'mTvInfo'"), R.id.tv_info, "field 'mTvInfo'");
        return unbinder;
    }

    protected InnerUnbinder createUnbinder(EmulatorDownloadActivity target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends EmulatorDownloadActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // unbind nulls target at its end, so a second call on the same unbinder ends here with
            // an exception.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mProgressBar = null;
            target.mTvInfo = null;
            target = null;
        }
    }
}
