/*
 * Binds the games fragment's RecyclerView and info dock fields to views found by id in the given
 * source, and returns an unbinder that sets those same fields back to null. Each view is looked up
 * with findRequiredView and then cast to its field type before it is assigned.
 */
package com.zalbevo.starfish.ui.fragment;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentGames$$ViewBinder<T extends FragmentGames> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.rvList, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rvList, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.info_dock, "field 'mFlDock'");
    target.mFlDock = finder.castView(view, R.id.info_dock, "field 'mFlDock'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FragmentGames> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // The unbinder holds the target only until the first unbind call. A second call finds it
      // null and throws, so each binding is cleared only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRecyclerView = null;
      target.mFlDock = null;
      target = null;
    }
  }
}
