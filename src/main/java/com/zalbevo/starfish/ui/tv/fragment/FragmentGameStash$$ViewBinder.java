/*
 * Binds FragmentGameStash's mList field to the rv_list view and returns an unbinder that clears
 * the field again. bind looks up the required view in the source, casts it into the field, and
 * returns an InnerUnbinder that holds the target. Calling unbind nulls both the field and the
 * stored target, so a second unbind throws IllegalStateException.
 */
package com.zalbevo.starfish.ui.tv.fragment;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

@SuppressWarnings("unchecked")
public class FragmentGameStash$$ViewBinder<T extends FragmentGameStash> implements ViewBinder {
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);

    View view;
    view = finder.findRequiredView(source, R.id.rv_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.rv_list, "field 'mList'");

    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // Untyped entry point that casts the target to T, so passing a target of another class fails
    // with ClassCastException.
    return bind(finder, (T) target, source);
  }

  protected static class InnerUnbinder<T extends FragmentGameStash> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mList = null;
      target = null;
    }
  }
}
