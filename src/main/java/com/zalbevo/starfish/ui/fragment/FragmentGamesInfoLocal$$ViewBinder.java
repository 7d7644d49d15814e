/*
 * Binds the three TextViews of FragmentGamesInfoLocal by id and routes clicks on tvInfo2 and btn
 * to the fragment's onClick. The clicked views are kept in the returned InnerUnbinder, so unbind
 * can remove the listeners as well as set the fields to null.
 */
package com.zalbevo.starfish.ui.fragment;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentGamesInfoLocal$$ViewBinder<T extends FragmentGamesInfoLocal> implements ViewBinder<T> {
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view = finder.findRequiredView(source, R.id.tvInfo1, "field 'mTvInfo1'");
    target.mTvInfo1 = finder.castView(view, R.id.tvInfo1, "field 'mTvInfo1'");
    // The description names both the field and onClick, so a missing tvInfo2 reports both
    // bindings.
    view = finder.findRequiredView(source, R.id.tvInfo2, "field 'mTvInfo2' and method 'onClick'");
    target.mTvInfo2 = finder.castView(view, R.id.tvInfo2, "field 'mTvInfo2'");
    unbinder.tvInfo2View = view;
    // DebouncingOnClickListener passes one click to doClick and ignores further clicks until it
    // enables itself again on the main thread, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn, "field 'mBtn' and method 'onClick'");
    target.mBtn = finder.castView(view, R.id.btn, "field 'mBtn'");
    unbinder.btnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends FragmentGamesInfoLocal> implements Unbinder {
    private T target;

    /**
     * Kept only so unbind can remove the click listener from this view.
     */
    View tvInfo2View;

    View btnView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTvInfo1 = null;
      target.mTvInfo2 = null;
      target.mBtn = null;
      // Removing the listeners drops the anonymous listeners, each of which holds target, so the
      // views no longer keep the fragment reachable.
      tvInfo2View.setOnClickListener(null);
      tvInfo2View = null;
      btnView.setOnClickListener(null);
      btnView = null;
      target = null;
    }
  }
}
