/*
 * Connects a footer row's views to its holder: the icon view found by id is stored on the holder,
 * and debounced clicks on the row view are sent to the holder's onClick. The unbinder keeps the
 * row view so unbind can clear that click listener and drop its references; unbind reads both the
 * holder and the row view, so it relies on bind having run first.
 */
package com.zalbevo.starfish.ui.adapter;

import butterknife.internal.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class AdapterStash$FooterViewHolder$$ViewBinder<T extends AdapterStash.FooterViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    target.ivIcon = finder.castView(view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'"), R.id.iv_icon, "field 'ivIcon'");
    // The row view goes only to the unbinder, not the holder, so unbind has a handle for removing
    // the listener.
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

  protected static class InnerUnbinder<T extends AdapterStash.FooterViewHolder> implements Unbinder {
    private T holder;

    View itemView;

    protected InnerUnbinder(T holder) {
      this.holder = holder;
    }

    @Override
    public void unbind() {
      holder.ivIcon = null;
      itemView.setOnClickListener(null);
      itemView = null;
      holder = null;
    }

  }
}
