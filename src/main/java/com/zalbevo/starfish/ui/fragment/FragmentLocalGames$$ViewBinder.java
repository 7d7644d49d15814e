/*
 * Binds the recycler view and info dock of a FragmentLocalGames by resource id and returns an
 * unbinder that clears them. Both views are required, so bind fails on a missing id rather than
 * leaving a field null. unbind nulls both fields and its own target, so a second call throws.
 */
package com.zalbevo.starfish.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalbevo.starfish.R;

public class FragmentLocalGames$$ViewBinder<T extends FragmentLocalGames> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    FragmentLocalGamesUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.rvList, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rvList, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.info_dock, "field 'mFlDock'");
    target.mFlDock = finder.castView(view, R.id.info_dock, "field 'mFlDock'");
    return unbinder;
  }

  /**
   * Protected factory; bind returns whatever unbinder this creates, letting a subclass binder
   * substitute its own.
   */
  protected FragmentLocalGamesUnbinder<T> createUnbinder(T target) {
    return new FragmentLocalGamesUnbinder<T>(target);
  }

  protected static class FragmentLocalGamesUnbinder<T extends FragmentLocalGames> implements Unbinder {
    private T target;

    protected FragmentLocalGamesUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRecyclerView = null;
      target.mFlDock = null;
      target = null;
    }
  }
}
