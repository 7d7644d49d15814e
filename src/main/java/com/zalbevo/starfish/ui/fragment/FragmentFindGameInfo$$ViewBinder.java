package com.zalbevo.starfish.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;
import butterknife.a.c_2;

import com.zalbevo.starfish.R;

public class FragmentFindGameInfo$$ViewBinder<T extends FragmentFindGameInfo> implements c_2<T> {
  @Override
  public Unbinder a(b_2 finder, T target, Object source) {
    FragmentFindGameInfoUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.a(source, R.id.tvInfo1, "field 'mTvInfo1'");
    target.mTvInfo1 = finder.a(view, R.id.tvInfo1, "field 'mTvInfo1'");
    view = finder.a(source, R.id.tvInfo2, "field 'mTvInfo2' and method 'onClick'");
    target.mTvInfo2 = finder.a(view, R.id.tvInfo2, "field 'mTvInfo2'");
    unbinder.clickedView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View view) {
        target.onClick(view);
      }
    });
    return unbinder;
  }

  protected FragmentFindGameInfoUnbinder<T> createUnbinder(T target) {
    return new FragmentFindGameInfoUnbinder<T>(target);
  }

  protected static class FragmentFindGameInfoUnbinder<T extends FragmentFindGameInfo> implements Unbinder {
    private T target;

    View clickedView;

    protected FragmentFindGameInfoUnbinder(T target) {
      this.target = target;
    }
  }
}
