/*
 * Wires the two contact buttons of an AuthorActivity layout to the activity's onClick and returns
 * a holder that serves as the unbinder. bind() creates the holder first, then for each id looks up
 * the required view, stores it in the holder and attaches a debouncing listener that forwards the
 * click to the target; unbind() only drops the holder's activity reference.
 */
package com.zalbevo.starfish.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalbevo.starfish.R;

public class AuthorActivity$$ViewBinder<T extends AuthorActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolder<T> viewHolder = createHolder(target);
    //noinspection ConstantConditions
    View view;
    view = finder.findRequiredView(source, R.id.author_qq, "method 'onClick'");
    viewHolder.qqButton = view;
    // A debouncing listener ignores a repeat click that arrives before the first one is handled,
    // so a double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.author_wechat, "method 'onClick'");
    viewHolder.wechatButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    return viewHolder;
  }

  /**
   * Protected so a subclassed binder can supply its own holder type, which bind() then fills.
   */
  protected ViewHolder<T> createHolder(T target) {
    return new ViewHolder<>(target);
  }

  protected static class ViewHolder<T extends AuthorActivity> implements Unbinder {
    View qqButton;

    View wechatButton;

    private T activity;

    protected ViewHolder(T activity) {
      this.activity = activity;
    }

    public void unbind() {
      activity = null;
    }
  }
}
