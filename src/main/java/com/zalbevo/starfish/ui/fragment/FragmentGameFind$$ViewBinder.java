package com.zalbevo.starfish.ui.fragment;

import OoOO00.O0o0Oo_2;
import OoOO00.Oo0O0O_2;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentGameFind$$ViewBinder<T extends com.zalbevo.starfish.ui.fragment.FragmentGameFind> implements O0o0Oo_2 {
  public Unbinder bind(final Oo0O0O_2 finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = (View) finder.O0o0Oo(source, R.id.view_paper, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.Oo0O00(view, R.id.view_paper, "field 'mViewPager'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  @Override
  public Unbinder Oo0O00(Oo0O0O_2 finder, Object target, Object source) {
    return bind(finder, (T) target, source);
  }

  protected static class InnerUnbinder<T extends com.zalbevo.starfish.ui.fragment.FragmentGameFind> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

  }
}
