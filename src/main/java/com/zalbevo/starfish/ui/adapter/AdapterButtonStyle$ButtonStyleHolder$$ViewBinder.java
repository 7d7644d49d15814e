/*
 * Fills the tvName and ivIcon fields of a ButtonStyleHolder from its item view and returns an
 * unbinder that later clears both fields. The untyped bind casts the target and delegates to the
 * typed bind. The typed bind creates the unbinder first and then looks up the views.
 */
package com.zalbevo.starfish.ui.adapter;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class AdapterButtonStyle$ButtonStyleHolder$$ViewBinder<T extends AdapterButtonStyle.ButtonStyleHolder> implements ViewBinder {
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    // Each lookup and cast is given the quoted field name, so a missing or wrongly typed view can
    // be reported by field.
    target.tvName = finder.castView(finder.findRequiredView(source, R.id.tv_name, "field 'tvName'"), R.id.tv_name, "field 'tvName'");
    target.ivIcon = finder.castView(finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'"), R.id.iv_icon, "field 'ivIcon'");
    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bind(finder, (T) target, source);
  }

  protected static class InnerUnbinder<T extends AdapterButtonStyle.ButtonStyleHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target.tvName = null;
      target.ivIcon = null;
      // unbind can run only once. A second call reaches target.tvName with target already null and
      // throws NullPointerException.
      target = null;
    }
  }
}
