/*
 * Binds a game grid cell's views to a GridGameViewHolder. bind finds the six required views in the
 * source by id and casts each into the matching field of the target. It routes clicks on the menu
 * icon and on the whole item through debounced listeners to the target's onClick. The returned
 * InnerUnbinder keeps those two clicked views so unbind can remove their listeners and null every
 * bound field.
 */
package com.zalbevo.starfish.ui.adapter;

import butterknife.internal.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

/**
 * GridGameViewHolder绑定
 */
public class AdapterGame$GridGameViewHolder$$ViewBinder<T extends AdapterGame.GridGameViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.pg_bar, "field 'pgBar'");
    target.pgBar = finder.castView(view, R.id.pg_bar, "field 'pgBar'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tv_desc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.iv_badge, "field 'ivBadge'");
    target.ivBadge = finder.castView(view, R.id.iv_badge, "field 'ivBadge'");
    // The menu icon is both a field and a click target, so its view is kept in the unbinder for
    // listener removal later.
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'");
    unbinder.menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // game_item has no field, only a click listener, so the unbinder's reference is the only way
    // unbind can reach it.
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

  /**
   * Protected factory, so a subclass can supply its own unbinder type.
   */
  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AdapterGame.GridGameViewHolder> implements Unbinder {
    private T target;

    View menuView;

    View gameItemView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target marks an unbinder already used, so a second unbind fails instead of
      // dereferencing the nulled views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.ivIcon = null;
      target.pgBar = null;
      target.tvName = null;
      target.tvDesc = null;
      target.ivBadge = null;
      target.ivMenu = null;

      menuView.setOnClickListener(null);
      menuView = null;
      gameItemView.setOnClickListener(null);
      gameItemView = null;

      target = null;
    }
  }
}
