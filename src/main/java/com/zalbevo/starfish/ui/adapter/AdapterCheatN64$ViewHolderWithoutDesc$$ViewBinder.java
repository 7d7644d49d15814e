/*
 * Fills a ViewHolderWithoutDesc of AdapterCheatN64: it sets tvName and swEnable from the row and
 * forwards each switch change to the holder's onCheckedChanged. createUnbinder is the hook that
 * the description-holder binder overrides. The untyped bind casts the target and dispatches to
 * whichever typed bind the runtime binder class provides.
 */
package com.zalbevo.starfish.ui.adapter;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class AdapterCheatN64$ViewHolderWithoutDesc$$ViewBinder<T extends AdapterCheatN64.ViewHolderWithoutDesc> implements ViewBinder {
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Going through the overridable hook lets a subclass binder return its own unbinder type from
    // this same method.
    InnerUnbinder unbinder = createUnbinder(target);
    target.tvName = finder.castView(finder.findRequiredView(source, R.id.tv_name, "field 'tvName'"), R.id.tv_name, "field 'tvName'");
    View view;
    view = finder.findRequiredView(source, R.id.sw_enable, "field 'swEnable' and method 'onCheckedChanged'");
    target.swEnable = finder.castView(view, R.id.sw_enable, "field 'swEnable'");
    unbinder.view = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChanged(button, checked);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // For the description binder, this dispatches to its override, which also fills tv_desc.
    return bind(finder, (T) target, source);
  }

  protected static class InnerUnbinder<T extends AdapterCheatN64.ViewHolderWithoutDesc> implements Unbinder {
    private T target;

    View view;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Only the holder reference is dropped. The view fields and the switch listener are left as
      // they are.
      target = null;
    }
  }
}
