package com.zalbevo.starfish.ui.tv.fragment;

import OoOO00.O0o0Oo_2;
import OoOO00.Oo0O0O_2;

import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

@SuppressWarnings("unchecked")
public class FragmentGameStash$$ViewBinder<T extends FragmentGameStash> implements O0o0Oo_2 {
  public Unbinder bind(final Oo0O0O_2 finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);

    View view;
    view = finder.O0o0Oo(source, R.id.rv_list, "field 'mList'");
    target.mList = finder.Oo0O00(view, R.id.rv_list, "field 'mList'");

    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  @Override
  public Unbinder Oo0O00(Oo0O0O_2 finder, Object target, Object source) {
    return bind(finder, (T) target, source);
  }

  protected static class InnerUnbinder<T extends FragmentGameStash> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }
  }
}
