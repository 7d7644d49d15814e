/*
 * TV in-game menu for one game. onCreate reads the game id and the dim alpha, onCreateView
 * inflates the layout and binds it with ButterKnife, and onViewCreated dims every item, adds the
 * thumbstick key handling, focuses Cancel and starts the stash lookup. Exit, reset and save-stash
 * each set a result code and finish the host activity, while Cancel finishes it without one. The
 * stash-list item replaces this menu with FragmentGameStash and adds a back-stack entry.
 */
package com.zalbevo.starfish.ui.tv.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.provide.ContentContract;

import rx.android.schedulers.AndroidSchedulers;

import rx.Observable;

import rx.schedulers.Schedulers;

import rx.functions.Action1;
import rx.functions.Func1;

public class FragmentGameSetting extends Fragment implements View.OnKeyListener {

    /**
     * Keeping the id in the arguments bundle lets it survive the platform re-creating the
     * fragment. onCreate reads it back from there.
     */
    public static FragmentGameSetting newInstance(int gameId) {
        FragmentGameSetting fragmentGameSetting = new FragmentGameSetting();
        Bundle bundle = new Bundle();
        bundle.putInt("game_id", gameId);
        fragmentGameSetting.setArguments(bundle);
        return fragmentGameSetting;
    }

    @BindView(R.id.tv_stash_list)
    TextView mTvStashList;


    private float unselectedAlpha;
    private int gameId;

    /**
     * Queries the stash table off the main thread and shows the stash-list item only when this
     * game has at least one row.
     */
    private void updateStashVisibility() {
        Observable.just(gameId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer gameId) {
                        // isAdded is checked on both threads because the fragment may be detached
                        // while the query runs, and getActivity would then be null.
                        if(!isAdded()){
                            return false;
                        }
                        // The id is passed as a selection argument, so gameId 7 selects the rows
                        // whose game equals "7".
                        Cursor cursor = getActivity().getContentResolver().query(
                                ContentContract.StashTable.uri, null, "game=?",
                                new String[]{String.valueOf(gameId)}, null
                        );
                        int cnt = cursor.getCount();
                        cursor.close();
                        return cnt > 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean has) {
                        if(!isAdded()){
                            return;
                        }
                        if (has) {
                            mTvStashList.setVisibility(View.VISIBLE);
                        } else {
                            // GONE removes the item from layout, so D-pad focus skips it instead
                            // of landing on an invisible entry.
                            mTvStashList.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * No ids are listed here. The five views are wired to this method in the binder.
     */
    @OnClick
    void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
            {
                // No result code is set here, so the host returns the platform default,
                // RESULT_CANCELED.
                getActivity().finish();
                break;
            }
            case R.id.tv_exit_game:
            {
                // The host's caller reads the codes: 1 for exit, 2 for reset and 3 for save stash.
                getActivity().setResult(1);
                getActivity().finish();
                break;
            }
            case R.id.tv_reset_game:
            {
                getActivity().setResult(2);
                getActivity().finish();
                break;
            }
            case R.id.tv_save_stash:
            {
                getActivity().setResult(3);
                getActivity().finish();
                break;
            }
            case R.id.tv_stash_list:
            {
                // The stash fragment slides in from the right and slides out to the right on pop.
                // The "setting" back-stack entry lets Back return to this menu.
                getActivity().getFragmentManager().beginTransaction().setCustomAnimations(
                        R.animator.slide_in_right,
                        0,
                        0,
                        R.animator.slide_out_right
                ).replace(R.id.fragment_holder,FragmentGameStash.newInstance(gameId))
                .addToBackStack("setting")
                .commitAllowingStateLoss();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance. A missing "game_id" key reads as 0.
        gameId = getArguments().getInt("game_id");

        // Uses the same unselected alpha resource as ActionsActivity, so both menus dim items
        // alike.
        unselectedAlpha =
                getActivity().getResources().getFraction(R.fraction.tv_action_text_alpha_unselected, 1, 1);
    }

    @OnFocusChange
    void onFocusChange(View v, boolean gainFocus) {
        // The focused item is fully opaque and the others use the dim alpha.
        v.setAlpha(gainFocus ? 1f : unselectedAlpha);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_game_setting, null);
        // Binding must run before onViewCreated, since updateStashVisibility later uses
        // mTvStashList.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Same thumbstick-as-confirm rule as ActionsActivity. onViewCreated attaches it to every item.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BUTTON_THUMBL == keyCode
                    || KeyEvent.KEYCODE_BUTTON_THUMBR == keyCode) {
                v.performClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated root has to be a ViewGroup whose direct children are all TextViews. Any
        // other child would throw ClassCastException on the cast.
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            TextView child = (TextView) viewGroup.getChildAt(i);
            child.setAlpha(unselectedAlpha);
            child.setOnKeyListener(this);
            // Focus starts on Cancel, so an accidental confirm press only closes the menu.
            if (R.id.tv_cancel == child.getId()) {
                child.requestFocus();
            }
        }
        // This runs after binding and the alpha setup, so the item exists when the main-thread
        // callback changes its visibility.
        updateStashVisibility();
    }
}
