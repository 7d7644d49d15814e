/*
 * Binds the single mTvInfo1 field of FragmentGamesInfoSearchBare to the tvInfo1 view and returns
 * an unbinder that clears it. Only tvInfo1 is required, so a layout without tvInfo2 still binds.
 */
package com.zalbevo.starfish.ui.fragment;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentGamesInfoSearchBare$$ViewBinder<T extends FragmentGamesInfoSearchBare> implements ViewBinder<T> {
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    // Throws with the quoted description if tvInfo1 is missing or is not a TextView.
    View view = finder.findRequiredView(source, R.id.tvInfo1, "field 'mTvInfo1'");
    target.mTvInfo1 = finder.castView(view, R.id.tvInfo1, "field 'mTvInfo1'");

    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends FragmentGamesInfoSearchBare> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind can succeed only once; after it, target is null and a repeat call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTvInfo1 = null;
      target = null;
    }
  }
}
