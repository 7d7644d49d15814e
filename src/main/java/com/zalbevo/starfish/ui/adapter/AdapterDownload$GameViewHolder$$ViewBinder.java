/*
 * Binds the seven view fields of a download-list row holder to views found by id in a given
 * source, and returns an unbinder that clears them again. bind looks up each view through the
 * Finder as a required view, casts it to the field's type, and then hands back the unbinder made
 * by createInnerUnbinder. unbind may be called only once, because it drops its target reference
 * after nulling the fields.
 */
package com.zalbevo.starfish.ui.adapter;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class AdapterDownload$GameViewHolder$$ViewBinder<T extends AdapterDownload.GameViewHolder> implements ViewBinder<T> {
  /**
   * Each id is fetched with findRequiredView, so a layout that lacks any of these views fails here
   * instead of leaving a field null. The quoted field name is passed along for the failure
   * message.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createInnerUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.tv_info, "field 'tvInfo'");
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.iv_expand, "field 'ivExpand'");
    target.ivExpand = finder.castView(view, R.id.iv_expand, "field 'ivExpand'");
    view = finder.findRequiredView(source, R.id.btn_download, "field 'btDownload'");
    target.btDownload = finder.castView(view, R.id.btn_download, "field 'btDownload'");
    view = finder.findRequiredView(source, R.id.btn_launch, "field 'btLaunch'");
    target.btLaunch = finder.castView(view, R.id.btn_launch, "field 'btLaunch'");
    view = finder.findRequiredView(source, R.id.pg_bar, "field 'pgBar'");
    target.pgBar = finder.castView(view, R.id.pg_bar, "field 'pgBar'");
    return unbinder;
  }

  /**
   * Protected so that a subclass can return its own unbinder that also clears extra fields.
   */
  protected InnerUnbinder<T> createInnerUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AdapterDownload.GameViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is set to null at the end of the first call, so a second call to unbind lands here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.tvName = null;
      target.tvInfo = null;
      target.ivIcon = null;
      target.ivExpand = null;
      target.btDownload = null;
      target.btLaunch = null;
      target.pgBar = null;
      target = null;
    }
  }
}
