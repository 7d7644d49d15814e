package com.zalbevo.starfish.ui;

import OoOO00.O0o0Oo_2;
import OoOO00.Oo0O00_2;
import OoOO00.Oo0O0O_2;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class QuickSettingActivity$$ViewBinder<T extends QuickSettingActivity> implements O0o0Oo_2<T> {
  @Override
  public Unbinder Oo0O00(final Oo0O0O_2 finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    target.mTab = finder.Oo0O00(
        (View) finder.O0o0Oo(source, R.id.tab, "field 'mTab'"), R.id.tab, "field 'mTab'");
    target.mViewPager = finder.Oo0O00(
        (View) finder.O0o0Oo(source, R.id.vp_settings, "field 'mViewPager'"), R.id.vp_settings, "field 'mViewPager'");
    unbinder.flBgView = (View) finder.O0o0Oo(source, R.id.fl_bg, "method 'onClick'");
    unbinder.flBgView.setOnClickListener(new Oo0O00_2() {
      public void Oo0O00(View view) {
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

    public void unbind() {
      target = null;
    }
  }
}
