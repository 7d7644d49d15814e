/*
 * Butter Knife binder that fills the progress bar and info text fields of
 * ButtonAssetDownloadActivity from the view tree. It clears those fields again through the
 * Unbinder it returns.
 */
package com.zalbevo.starfish.ui;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

/**
 * Simplifies the code to bind views.
 */
public class ButtonAssetDownloadActivity$$ViewBinder<T extends ButtonAssetDownloadActivity> implements ViewBinder<T> {
  public Unbinder bindViews(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is not in the tree, and the quoted field name labels that
    // error.
    view = finder.findRequiredView(source, R.id.pg_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.pg_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.tv_info, "field 'mTvInfo'");
    target.mTvInfo = finder.castView(view, R.id.tv_info, "field 'mTvInfo'");
    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return bindViews(finder, target, source);
  }

  /**
   * Holds the target only until unbind runs, so a cleared binding no longer refers to the
   * activity.
   */
  protected static class InnerUnbinder<T extends ButtonAssetDownloadActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call throws, because the first one set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mProgressBar = null;
      target.mTvInfo = null;
      target = null;
    }
  }
}
