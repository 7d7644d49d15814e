/*
 * Binds MainActivity's six view fields from a layout source. bind looks up each id as a required
 * view and casts it to the field's type, with no click listeners attached. The returned
 * InnerUnbinder holds only the target, and unbind drops that reference.
 */
package com.zalbevo.starfish.ui;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.widget.InterceptTabLayout;

public class MainActivity$$ViewBinder<T extends com.zalbevo.starfish.ui.MainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // Each lookup fails with the quoted field name if the id is missing, and castView fails if the
    // found view's type does not match the field, so a layout change shows up at bind time rather
    // than as a later null.
    view = finder.findRequiredView(source, R.id.fragment_holder, "field 'mFragmentHolder'");
    target.mFragmentHolder = finder.castView(view, R.id.fragment_holder, "field 'mFragmentHolder'");
    view = finder.findRequiredView(source, R.id.bottom_navigation, "field 'mBottomNavigationView'");
    target.mBottomNavigationView = finder.castView(view, R.id.bottom_navigation, "field 'mBottomNavigationView'");
    view = finder.findRequiredView(source, R.id.tab, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.appbar, "field 'mAppBar'");
    target.mAppBar = finder.castView(view, R.id.appbar, "field 'mAppBar'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.sr_refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.sr_refresh, "field 'mSwipeRefreshLayout'");
    return unbinder;
  }

  /**
   * It is protected, so a subclass binder can override it to return its own InnerUnbinder
   * subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.zalbevo.starfish.ui.MainActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target = null;
    }
  }
}
