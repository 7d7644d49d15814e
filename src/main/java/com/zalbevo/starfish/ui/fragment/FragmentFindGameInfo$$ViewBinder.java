/*
 * Binds the two text views of a FragmentFindGameInfo and routes clicks on the second one to its
 * onClick through Butter Knife's debouncing listener. bind fills both fields and remembers the
 * clickable view in the unbinder. unbind nulls the fields, removes the listener from that view and
 * drops its target, so a second call throws.
 */
package com.zalbevo.starfish.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalbevo.starfish.R;

public class FragmentFindGameInfo$$ViewBinder<T extends FragmentFindGameInfo> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    FragmentFindGameInfoUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tvInfo1, "field 'mTvInfo1'");
    target.mTvInfo1 = finder.castView(view, R.id.tvInfo1, "field 'mTvInfo1'");
    view = finder.findRequiredView(source, R.id.tvInfo2, "field 'mTvInfo2' and method 'onClick'");
    target.mTvInfo2 = finder.castView(view, R.id.tvInfo2, "field 'mTvInfo2'");
    // Kept so that unbind can detach the click listener from the view even after the target's
    // field has been cleared.
    unbinder.clickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    return unbinder;
  }

  /**
   * Protected factory; bind uses whatever unbinder this returns, so a subclass can substitute its
   * own.
   */
  protected FragmentFindGameInfoUnbinder<T> createUnbinder(T target) {
    return new FragmentFindGameInfoUnbinder<T>(target);
  }

  protected static class FragmentFindGameInfoUnbinder<T extends FragmentFindGameInfo> implements Unbinder {
    private T target;

    View clickedView;

    protected FragmentFindGameInfoUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTvInfo1 = null;
      target.mTvInfo2 = null;
      clickedView.setOnClickListener(null);
      clickedView = null;
      target = null;
    }
  }
}
