/*
 * Binds FragmentQuickSettingStash's views from its layout and sends clicks on the select-all
 * button, the cancel button and the remove row to the fragment's one onClick method. bind looks
 * each view up by id through the Finder, casts it into the typed field, records the three
 * clickable views on an InnerUnbinder and attaches debouncing listeners. The caller keeps the
 * returned unbinder, and its unbind drops the target reference.
 */
package com.zalbevo.starfish.ui.fragment;

import butterknife.internal.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentQuickSettingStash$$ViewBinder<T extends FragmentQuickSettingStash> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded on it as it is bound;
    // createUnbinder is the hook a subclass can override to supply its own.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted description when the id is missing from source, so a
    // layout lacking any of these ids breaks binding instead of leaving a null field.
    target.mRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_list, "field 'mRecyclerView'"), R.id.rv_list, "field 'mRecyclerView'");
    target.mListContainer = (View) finder.findRequiredView(source, R.id.cl_list_container, "field 'mListContainer'");
    // The same lookup serves both the typed field and the click listener, which is why the
    // description names both.
    view = (View) finder.findRequiredView(source, R.id.btn_select_all, "field 'mBtnSelectAll' and method 'onClick'");
    target.mBtnSelectAll = (Button) finder.castView(view, R.id.btn_select_all, "field 'mBtnSelectAll'");
    unbinder.selectAllView = view;
    // A DebouncingOnClickListener drops a click that follows another too closely, so one tap
    // cannot run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View doClick) {
        target.onClick(doClick);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onClick'");
    target.mBtnCancel = (Button) finder.castView(view, R.id.btn_cancel, "field 'mBtnCancel'");
    unbinder.cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View doClick) {
        target.onClick(doClick);
      }
    });
    target.mTvRemove = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_remove, "field 'mTvRemove'"), R.id.tv_remove, "field 'mTvRemove'");
    target.mTvInfo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_info, "field 'mTvInfo'"), R.id.tv_info, "field 'mTvInfo'");
    // ll_remove gets a listener but no field; onClick tells it apart from the two buttons by view
    // id.
    view = (View) finder.findRequiredView(source, R.id.ll_remove, "method 'onClick'");
    unbinder.removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View doClick) {
        target.onClick(doClick);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and the three views that got listeners; unbind only clears the target
   * reference.
   */
  protected static class InnerUnbinder<T extends FragmentQuickSettingStash> implements Unbinder {
    private T target;

    View selectAllView;

    View cancelView;

    View removeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target = null;
    }

  }
}
