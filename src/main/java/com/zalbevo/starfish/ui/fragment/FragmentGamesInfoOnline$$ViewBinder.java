/*
 * Binds the online info fragment's two text views by id and sends clicks on the second one to the
 * fragment's onClick through a debouncing listener. The unbinder keeps the clicked view so that
 * unbind can remove that listener as well as set both fields to null.
 */
package com.zalbevo.starfish.ui.fragment;

import butterknife.internal.Finder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.ViewBinder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentGamesInfoOnline$$ViewBinder<T extends FragmentGamesInfoOnline> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tvInfo1, "field 'mTvInfo1'");
    target.mTvInfo1 = finder.castView(view, R.id.tvInfo1, "field 'mTvInfo1'");
    view = finder.findRequiredView(source, R.id.tvInfo2, "field 'mTvInfo2' and method 'onClick'");
    target.mTvInfo2 = finder.castView(view, R.id.tvInfo2, "field 'mTvInfo2'");
    // Kept so that unbind can detach the click listener, which refers to the target.
    unbinder.clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FragmentGamesInfoOnline> implements Unbinder {
    private T target;

    View clickView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Once the target has been cleared, a second unbind throws instead of running again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTvInfo1 = null;
      target.mTvInfo2 = null;
      clickView.setOnClickListener(null);
      clickView = null;
      target = null;
    }

  }
}
