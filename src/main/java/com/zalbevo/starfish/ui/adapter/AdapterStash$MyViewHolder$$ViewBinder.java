/*
 * Connects a stash row's icon, info text, load button and selection checkbox to its holder by id.
 * Clicks on the load button and on the whole row pass through debounced listeners to the holder's
 * one onClick, which tells them apart by view id. Checkbox changes go straight to onCheckedChanged
 * without debouncing. The unbinder records the button, checkbox and row views, but its unbind only
 * drops the holder reference.
 */
package com.zalbevo.starfish.ui.adapter;

import butterknife.internal.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class AdapterStash$MyViewHolder$$ViewBinder<T extends AdapterStash.MyViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    target.ivIcon = finder.castView(view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'"), R.id.iv_icon, "field 'ivIcon'");
    target.tvInfo = finder.castView(view = finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo'"), R.id.tv_info, "field 'tvInfo'");
    // The found view is both stored as btnLoad and given the click listener, so its clicks reach
    // onClick carrying the btn_load id.
    target.btnLoad = finder.castView(view = finder.findRequiredView(source, R.id.btn_load, "field 'btnLoad' and method 'onClick'"), R.id.btn_load, "field 'btnLoad'");
    unbinder.btnLoadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.cbSelect = finder.castView(view = finder.findRequiredView(source, R.id.cb_select, "field 'cbSelect' and method 'onCheckedChanged'"), R.id.cb_select, "field 'cbSelect'");
    unbinder.cbSelectView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // Fires on any change of checked state, including setChecked and toggle calls made by the
      // adapter, so the selection sets follow whatever the checkbox shows.
      @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged(button, isChecked);
      }
    });
    unbinder.itemView = view = finder.findRequiredView(source, R.id.item, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AdapterStash.MyViewHolder> implements Unbinder {
    private T holder;

    View btnLoadView;

    View cbSelectView;

    View itemView;

    protected InnerUnbinder(T holder) {
      this.holder = holder;
    }

    @Override
    public void unbind() {
      holder = null;
    }

  }
}
