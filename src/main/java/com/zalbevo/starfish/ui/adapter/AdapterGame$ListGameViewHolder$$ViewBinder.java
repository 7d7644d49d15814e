/*
 * Binds a game list row's views to a ListGameViewHolder. bind looks up the seven required views by
 * id and casts each into the target's matching field. It sends clicks on the download button, the
 * launch button and the whole row to the target's single onClick through debounced listeners,
 * which then tells them apart by view id. The returned InnerUnbinder holds those three clicked
 * views. Its unbind clears their listeners, nulls every field and nulls its own target. Calling
 * unbind again throws IllegalStateException.
 */
package com.zalbevo.starfish.ui.adapter;

import butterknife.internal.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

/**
 * ListGameViewHolder绑定
 */
public class AdapterGame$ListGameViewHolder$$ViewBinder<T extends AdapterGame.ListGameViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.tv_info, "field 'tvInfo'");
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.iv_expand, "field 'ivExpand'");
    target.ivExpand = finder.castView(view, R.id.iv_expand, "field 'ivExpand'");
    // The download button is bound as a field and also gets a click listener, so its view is
    // stored for unbind.
    view = finder.findRequiredView(source, R.id.btn_download, "field 'btDownload' and method 'onClick'");
    target.btDownload = finder.castView(view, R.id.btn_download, "field 'btDownload'");
    unbinder.downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_launch, "field 'btLaunch' and method 'onClick'");
    target.btLaunch = finder.castView(view, R.id.btn_launch, "field 'btLaunch'");
    unbinder.launchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.pg_bar, "field 'pgBar'");
    target.pgBar = finder.castView(view, R.id.pg_bar, "field 'pgBar'");
    // The whole row is bound only for clicks. The target's onClick uses this id to toggle the
    // row's expanded detail.
    view = finder.findRequiredView(source, R.id.game_item, "method 'onClick'");
    unbinder.gameItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AdapterGame.ListGameViewHolder> implements Unbinder {
    private T target;

    View downloadView;

    View launchView;

    View gameItemView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is nulled at the end of unbind, so a non-null target means the bindings are still
      // live.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.tvName = null;
      target.tvInfo = null;
      target.ivIcon = null;
      target.ivExpand = null;
      target.btDownload = null;
      target.btLaunch = null;
      target.pgBar = null;

      // Listeners are removed before the references are dropped; otherwise the views would keep
      // the anonymous listeners and, through them, the target.
      downloadView.setOnClickListener(null);
      downloadView = null;
      launchView.setOnClickListener(null);
      launchView = null;
      gameItemView.setOnClickListener(null);
      gameItemView = null;

      target = null;
    }
  }
}
