/*
 * Binds the two views of a FragmentFindGame by resource id and returns an unbinder that clears
 * them later. bind looks up each required view in source, casts it into the target field, and
 * returns the unbinder it created first. unbind nulls both fields and its own target reference, so
 * a second unbind call throws.
 */
package com.zalbevo.starfish.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalbevo.starfish.R;

public class FragmentFindGame$$ViewBinder<T extends FragmentFindGame> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    FragmentFindGameUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.view_paper, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_paper, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.find_game_info_dock, "field 'mInfoDock'");
    target.mInfoDock = finder.castView(view, R.id.find_game_info_dock, "field 'mInfoDock'");
    return unbinder;
  }

  /**
   * Protected factory so a subclass binder can supply its own unbinder, since bind takes whatever
   * this returns.
   */
  protected FragmentFindGameUnbinder<T> createUnbinder(T target) {
    return new FragmentFindGameUnbinder<T>(target);
  }

  protected static class FragmentFindGameUnbinder<T extends FragmentFindGame> implements Unbinder {
    private T target;

    protected FragmentFindGameUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mViewPager = null;
      target.mInfoDock = null;
      target = null;
    }
  }
}
