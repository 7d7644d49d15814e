/*
 * Binds FragmentGameSetting's layout through ButterKnife. bind looks up five required views in the
 * source. It stores tv_stash_list in the target's mTvStashList and sends every view's clicks
 * (debounced) and focus changes to the target's onClick and onFocusChange. The returned
 * InnerUnbinder keeps a reference to each bound view, so unbind can later detach those listeners
 * and clear the field in reverse.
 */
package com.zalbevo.starfish.ui.tv.fragment;

import butterknife.internal.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import android.view.View;

import butterknife.Unbinder;

import com.zalbevo.starfish.R;

public class FragmentGameSetting$$ViewBinder<T extends com.zalbevo.starfish.ui.tv.fragment.FragmentGameSetting> implements ViewBinder {
  /**
   * findRequiredView throws when the id is missing from the source. The quoted description names
   * the field and methods that error message refers to.
   */
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tv_stash_list, "field 'mTvStashList', method 'onClick', and method 'onFocusChange'");
    // castView checks the found view against the field's TextView type before assigning it.
    target.mTvStashList = finder.castView(view, R.id.tv_stash_list, "field 'mTvStashList'");
    unbinder.stashListView = view;
    // DebouncingOnClickListener drops rapid repeat clicks and passes the rest to doClick. Every
    // view here routes to the same target.onClick, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    // This view and the three after it only get listeners. The unbinder holds them so the
    // listeners can be removed later.
    view = finder.findRequiredView(source, R.id.tv_save_stash, "method 'onClick' and method 'onFocusChange'");
    unbinder.saveStashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_reset_game, "method 'onClick' and method 'onFocusChange'");
    unbinder.resetGameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_exit_game, "method 'onClick' and method 'onFocusChange'");
    unbinder.exitGameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_cancel, "method 'onClick' and method 'onFocusChange'");
    unbinder.cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    return unbinder;
  }

  /**
   * The unbinder comes from an overridable factory, so a subclass of this binder can supply its
   * own unbinder.
   */
  protected InnerUnbinder createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the target and each bound view from one bind call. Package-private view fields are
   * filled in by bind right after construction.
   */
  protected static class InnerUnbinder<T extends com.zalbevo.starfish.ui.tv.fragment.FragmentGameSetting> implements Unbinder {
    private T target;

    View stashListView;
    View saveStashView;
    View resetGameView;
    View exitGameView;
    View cancelView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind nulls target at its end, so a second call on the same unbinder throws here instead
      // of clearing already-null views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTvStashList = null;


      // Clearing the listeners drops the views' references to the fragment, so the views can
      // outlive the fragment without holding it.
      stashListView.setOnClickListener(null);
      stashListView.setOnFocusChangeListener(null);
      stashListView = null;
      saveStashView.setOnClickListener(null);
      saveStashView.setOnFocusChangeListener(null);
      saveStashView = null;
      resetGameView.setOnClickListener(null);
      resetGameView.setOnFocusChangeListener(null);
      resetGameView = null;
      exitGameView.setOnClickListener(null);
      exitGameView.setOnFocusChangeListener(null);
      exitGameView = null;
      cancelView.setOnClickListener(null);
      cancelView.setOnFocusChangeListener(null);
      cancelView = null;

      this.target = null;
    }
  }

  /**
   * Untyped entry point. The unchecked cast sends the call to the typed bind, so a target that is
   * not a FragmentGameSetting fails with ClassCastException there.
   */
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bind(finder, (T) target, source);
  }
}
