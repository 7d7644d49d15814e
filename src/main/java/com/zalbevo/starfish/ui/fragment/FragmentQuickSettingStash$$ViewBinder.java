package com.zalbevo.starfish.ui.fragment;

import OoOO00.O0o0Oo_2;
import OoOO00.Oo0O00_2;
import OoOO00.Oo0O0O_2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentQuickSettingStash$$ViewBinder<T extends FragmentQuickSettingStash> implements O0o0Oo_2<T> {
  @Override
  public Unbinder Oo0O00(final Oo0O0O_2 finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    target.mRecyclerView = (RecyclerView) finder.Oo0O00((View) finder.O0o0Oo(source, R.id.rv_list, "field 'mRecyclerView'"), R.id.rv_list, "field 'mRecyclerView'");
    target.mListContainer = (View) finder.O0o0Oo(source, R.id.cl_list_container, "field 'mListContainer'");
    view = (View) finder.O0o0Oo(source, R.id.btn_select_all, "field 'mBtnSelectAll' and method 'onClick'");
    target.mBtnSelectAll = (Button) finder.Oo0O00(view, R.id.btn_select_all, "field 'mBtnSelectAll'");
    unbinder.selectAllView = view;
    view.setOnClickListener(new Oo0O00_2() {
      @Override
      public void Oo0O00(View doClick) {
        target.onClick(doClick);
      }
    });
    view = (View) finder.O0o0Oo(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onClick'");
    target.mBtnCancel = (Button) finder.Oo0O00(view, R.id.btn_cancel, "field 'mBtnCancel'");
    unbinder.cancelView = view;
    view.setOnClickListener(new Oo0O00_2() {
      @Override
      public void Oo0O00(View doClick) {
        target.onClick(doClick);
      }
    });
    target.mTvRemove = (TextView) finder.Oo0O00((View) finder.O0o0Oo(source, R.id.tv_remove, "field 'mTvRemove'"), R.id.tv_remove, "field 'mTvRemove'");
    target.mTvInfo = (TextView) finder.Oo0O00((View) finder.O0o0Oo(source, R.id.tv_info, "field 'mTvInfo'"), R.id.tv_info, "field 'mTvInfo'");
    view = (View) finder.O0o0Oo(source, R.id.ll_remove, "method 'onClick'");
    unbinder.removeView = view;
    view.setOnClickListener(new Oo0O00_2() {
      @Override
      public void Oo0O00(View doClick) {
        target.onClick(doClick);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FragmentQuickSettingStash> implements Unbinder {
    private T target;

    View selectAllView;

    View cancelView;

    View removeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

  }
}
