/*
 * Binds LoginActivity's views and click handlers from a layout source. bind looks up each required
 * view by id, casts it and assigns the two fields, then attaches a listener to both login buttons
 * that forwards to target.onClick. The returned InnerUnbinder holds the target and the two button
 * views, and unbind only drops the target reference.
 */
package com.zalbevo.starfish.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class LoginActivity$$ViewBinder<T extends com.zalbevo.starfish.ui.LoginActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted description in its message when the id is absent, so
    // a layout missing any of these views stops binding at that point.
    view = finder.findRequiredView(source, R.id.ll_verify_progress, "field 'mVerifyView'");
    target.mVerifyView = finder.castView(view, R.id.ll_verify_progress, "field 'mVerifyView'");
    view = finder.findRequiredView(source, R.id.tv_login_tip, "field 'mLoginTip'");
    target.mLoginTip = finder.castView(view, R.id.tv_login_tip, "field 'mLoginTip'");
    view = finder.findRequiredView(source, R.id.btn_login_qq, "method 'onClick'");
    unbinder.qqView = view;
    // The debouncing listener ignores further clicks until the first one has been handled, so a
    // double tap starts one login rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login_wechat, "method 'onClick'");
    unbinder.wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.zalbevo.starfish.ui.LoginActivity> implements Unbinder {
    private T target;

    View qqView;

    View wechatView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    public void unbind() {
      target = null;
    }
  }
}
