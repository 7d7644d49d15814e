/*
 * Connects an AdapterCheat.MyViewHolder to its row. It finds tv_name and sw_enable, stores them in
 * the holder, and routes each checked change of the switch to the holder's onCheckedChanged. The
 * returned unbinder keeps the switch view, and on unbind it only drops its reference to the
 * holder.
 */
package com.zalbevo.starfish.ui.adapter;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class AdapterCheat$MyViewHolder$$ViewBinder<T extends AdapterCheat.MyViewHolder> implements ViewBinder {
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    target.tvName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'"), R.id.tv_name, "field 'tvName'");
    View view;
    // The switch is found once and serves both the field and the listener, which is why the
    // description names both.
    view = (View) finder.findRequiredView(source, R.id.sw_enable, "field 'swEnable' and method 'onCheckedChanged'");
    target.swEnable = (SwitchCompat) finder.castView(view, R.id.sw_enable, "field 'swEnable'");
    unbinder.view = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Fires for every state change, including setChecked calls made by code, so the holder has
        // to filter those itself.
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
    return bind(finder, (T) target, source);
  }

  protected static class InnerUnbinder<T extends AdapterCheat.MyViewHolder> implements Unbinder {
    private T target;

    View view;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Only the target reference is cleared. The holder's view fields and the switch listener
      // stay in place.
      target = null;
    }
  }
}
