/*
 * Butter Knife binder that assigns the RecyclerView and progress bar of
 * ButtonStyleSelectorActivity from the view tree. It nulls them when the returned Unbinder runs.
 */
package com.zalbevo.starfish.ui;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

/**
 * Simplifies the code to bind views.
 */
public class ButtonStyleSelectorActivity$$ViewBinder<T extends ButtonStyleSelectorActivity> implements ViewBinder<T> {
  public Unbinder bindViews(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // Each lookup requires the id to exist, and the quoted field name is used in the failure
    // message.
    view = finder.findRequiredView(source, R.id.rvList, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rvList, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.pg_bar, "field 'mPgBar'");
    target.mPgBar = finder.castView(view, R.id.pg_bar, "field 'mPgBar'");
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
   * Keeps the activity reference until unbind, which clears both bound fields and then the
   * reference itself.
   */
  protected static class InnerUnbinder<T extends ButtonStyleSelectorActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target.mRecyclerView = null;
      target.mPgBar = null;
      target = null;
    }
  }
}
