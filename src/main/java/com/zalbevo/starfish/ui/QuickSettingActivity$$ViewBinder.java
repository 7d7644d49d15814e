/*
 * Binds QuickSettingActivity's tab strip and view pager fields, and makes the background view
 * close the screen through the activity's onClick. The background view has no field in the
 * activity, so only the unbinder keeps it. Unbinding only drops the target reference.
 */
package com.zalbevo.starfish.ui;

import butterknife.internal.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class QuickSettingActivity$$ViewBinder<T extends QuickSettingActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    target.mTab = finder.castView(
        finder.findRequiredView(source, R.id.tab, "field 'mTab'"), R.id.tab, "field 'mTab'");
    target.mViewPager = finder.castView(
        finder.findRequiredView(source, R.id.vp_settings, "field 'mViewPager'"), R.id.vp_settings, "field 'mViewPager'");
    // The description names only the method because fl_bg is bound for its click and is stored in
    // no activity field.
    unbinder.flBgView = finder.findRequiredView(source, R.id.fl_bg, "method 'onClick'");
    unbinder.flBgView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.zalbevo.starfish.ui.QuickSettingActivity> implements Unbinder {
    private T target;

    View flBgView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clearing target leaves the listener on flBgView in place.
     */
    public void unbind() {
      target = null;
    }
  }
}
