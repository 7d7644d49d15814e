package com.zalbevo.starfish.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.c_2;

import com.zalbevo.starfish.R;

public class SeekDialog$$ViewBinder<T extends SeekDialog> implements c_2<T> {
    @Override
    public Unbinder a(final b_2 finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view1 = (View)finder.a(source, R.id.seek_bar, "field \'mSeekBar\'");
        target.mSeekBar = (SeekBar)finder.a(view1, R.id.seek_bar, "field \'mSeekBar\'");
        view1 = (View)finder.a(source, R.id.iv_image, "field \'mIvImage\'");
        target.mIvImage = (ImageView)finder.a(view1, R.id.iv_image, "field \'mIvImage\'");
        return unbinder;
    }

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
