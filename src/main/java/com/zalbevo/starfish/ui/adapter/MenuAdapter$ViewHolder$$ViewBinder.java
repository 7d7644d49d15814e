/*
 * Finds the icon and title views of a quick-setting row by id and stores them on the holder. No
 * listeners are attached here; MenuAdapter registers its own click listener on the row. The
 * returned unbinder only drops its reference to the holder and leaves the holder's view fields
 * set.
 */
package com.zalbevo.starfish.ui.adapter;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class MenuAdapter$ViewHolder$$ViewBinder<T extends MenuAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    target.mIvIcon = finder.castView(view = finder.findRequiredView(source, R.id.iv_icon, "field 'mIvIcon'"), R.id.iv_icon, "field 'mIvIcon'");
    target.mTvTitle = finder.castView(view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'"), R.id.tv_title, "field 'mTvTitle'");
    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends MenuAdapter.ViewHolder> implements Unbinder {
    private T holder;

    protected InnerUnbinder(T holder) {
      this.holder = holder;
    }

    @Override
    public void unbind() {
      holder = null;
    }

  }
}
