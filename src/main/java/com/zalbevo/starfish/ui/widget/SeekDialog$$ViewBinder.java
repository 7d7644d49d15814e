/*
 * Binds the seek dialog's seek bar and image views from the dialog's content onto its fields, and
 * returns an unbinder that clears both references. Each view is looked up as required, so a
 * missing id fails at bind time with the field's name in the message.
 */
package com.zalbevo.starfish.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalbevo.starfish.R;

public class SeekDialog$$ViewBinder<T extends SeekDialog> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view = (View)finder.findRequiredView(source, R.id.seek_bar, "field \'mSeekBar\'");
        target.mSeekBar = (SeekBar)finder.castView(view, R.id.seek_bar, "field \'mSeekBar\'");
        view = (View)finder.findRequiredView(source, R.id.iv_image, "field \'mIvImage\'");
        target.mIvImage = (ImageView)finder.castView(view, R.id.iv_image, "field \'mIvImage\'");
        return unbinder;
    }

    /**
     * Kept as a separate protected hook so a subclass can return its own unbinder for the same
     * target.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends SeekDialog> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target.mSeekBar = null;
            target.mIvImage = null;
            target = null;
        }
    }
}
