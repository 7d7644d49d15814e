/*
 * Binds the views of FragmentQuickSettingCheat by id into its fields and sends clicks on the
 * refresh action and on the request button to its onClick. bind casts the object to the target
 * type and delegates to bindViews, which resolves each required view through the Finder. It
 * returns an unbinder that keeps the two clickable views.
 */
package com.zalbevo.starfish.ui.fragment;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentQuickSettingCheat$$ViewBinder<T extends FragmentQuickSettingCheat> implements ViewBinder {

  public Unbinder bindViews(Finder finder, T target, Object source) {
    FragmentQuickSettingCheat$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);
    // findRequiredView throws when the id is absent, and the description string names the field in
    // that error.
    target.mRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_list, "field 'mRecyclerView'"), R.id.rv_list, "field 'mRecyclerView'");
    View view = (View) finder.findRequiredView(source, R.id.vg_refresh_action, "field 'mVgAction' and method 'onClick'");
    target.mVgAction = view;
    unbinder.vgActionView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap reaches onClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View view) {
        target.onClick(view);
      }
    });
    target.mVgInfo = (View) finder.findRequiredView(source, R.id.vg_refresh_info, "field 'mVgInfo'");
    target.mListContainer = (View) finder.findRequiredView(source, R.id.cl_list_container, "field 'mListContainer'");
    target.mAlertContainer = (View) finder.findRequiredView(source, R.id.rl_alert_container, "field 'mAlertContainer'");
    view = (View) finder.findRequiredView(source, R.id.btn_request_cheat, "field 'mBtnRequestCheat' and method 'onClick'");
    target.mBtnRequestCheat = view;
    unbinder.requestCheatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View view) {
        target.onClick(view);
      }
    });
    return unbinder;
  }

  /**
   * Subclasses can override this to supply their own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  @Override
  public Unbinder bind(Finder finder, Object object, Object source) {
    return bindViews(finder, (T) object, source);
  }

  protected static class InnerUnbinder<T extends com.zalbevo.starfish.ui.fragment.FragmentQuickSettingCheat> implements Unbinder {
    private T target;

    View vgActionView;
    View requestCheatView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target = null;
    }
  }
}
