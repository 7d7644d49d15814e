/*
 * Extends the binder for description-less holders so that a ViewHolderWithDesc also gets its
 * tv_desc view. Binding first runs the parent's name and switch wiring, then looks up the
 * description view, and returns the same unbinder.
 */
package com.zalbevo.starfish.ui.adapter;

import butterknife.internal.Finder;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class AdapterCheatN64$ViewHolderWithDesc$$ViewBinder<T extends AdapterCheatN64.ViewHolderWithDesc> extends AdapterCheatN64$ViewHolderWithoutDesc$$ViewBinder<T> {
  public Unbinder bindWithDesc(final Finder finder, final T target, Object source) {
    // super.bind calls the overridden createUnbinder, so the object it returns is this class's
    // InnerUnbinder and the cast holds.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    target.tvDesc = finder.castView(finder.findRequiredView(source, R.id.tv_desc, "field 'tvDesc'"), R.id.tv_desc, "field 'tvDesc'");
    return unbinder;
  }

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Any typed bind on this binder goes through bindWithDesc, so tvDesc is always filled together
    // with the parent's fields.
    return this.bindWithDesc(finder, target, source);
  }

  @Override
  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AdapterCheatN64.ViewHolderWithDesc> extends AdapterCheatN64$ViewHolderWithoutDesc$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }
  }
}
