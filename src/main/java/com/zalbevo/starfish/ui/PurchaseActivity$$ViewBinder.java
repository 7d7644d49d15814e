/*
 * Binds PurchaseActivity's annotated fields to views found in the given source and wires both
 * purchase buttons to the activity's onClick. bind looks up each required view by id and casts it
 * where the field has a narrower type than View. It returns an InnerUnbinder that also keeps the
 * two clickable views. Unbinding only clears the target reference, and the click listeners stay on
 * the views.
 */
package com.zalbevo.starfish.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class PurchaseActivity$$ViewBinder<T extends PurchaseActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each button view can be stored in it as soon as that
    // button is bound.
    InnerUnbinder unbinder = createUnbinder(target);
    target.mProgressBar = finder.castView(
        (View) finder.findRequiredView(source, R.id.pg_bar, "field 'mProgressBar'"), R.id.pg_bar, "field 'mProgressBar'");
    View view;
    // The description string names both the field and the method because this one view fills a
    // field and also gets a click listener.
    view = (View) finder.findRequiredView(source, R.id.btn_purchase_alipay, "field 'mBtnPurchaseAlipay' and method 'onClick'");
    target.mBtnPurchaseAlipay = view;
    unbinder.alipayView = view;
    // Both buttons call the same target.onClick, and the activity tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_purchase_wepay, "field 'mBtnPurchaseWepay' and method 'onClick'");
    target.mBtnPurchaseWepay = view;
    unbinder.wepayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mGoodsContainer = finder.castView(
        (View) finder.findRequiredView(source, R.id.rg_goods, "field 'mGoodsContainer'"), R.id.rg_goods, "field 'mGoodsContainer'");
    target.mTvAgreement = finder.castView(
        (View) finder.findRequiredView(source, R.id.tv_agreement, "field 'mTvAgreement'"), R.id.tv_agreement, "field 'mTvAgreement'");
    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the bound target plus the views that received listeners.
   */
  protected static class InnerUnbinder<T extends com.zalbevo.starfish.ui.PurchaseActivity> implements Unbinder {
    private T target;

    View alipayView;

    View wepayView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    public void unbind() {
      target = null;
    }
  }
}
