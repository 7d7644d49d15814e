/*
 * Binds the mViewPager field of FragmentGameFind to the view with id view_paper found in the given
 * source. It returns an unbinder that holds the target. Unbinding clears that field and drops the
 * target, so a second unbind call throws.
 */
package com.zalbevo.starfish.ui.fragment;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentGameFind$$ViewBinder<T extends com.zalbevo.starfish.ui.fragment.FragmentGameFind> implements ViewBinder {
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.view_paper, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_paper, "field 'mViewPager'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // The untyped interface entry point casts the target and delegates to the typed bind. A target
    // that is not a FragmentGameFind fails with ClassCastException at this cast.
    return bind(finder, (T) target, source);
  }

  protected static class InnerUnbinder<T extends com.zalbevo.starfish.ui.fragment.FragmentGameFind> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mViewPager = null;
      target = null;
    }

  }
}
