package com.zalbevo.starfish.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.download.DownloadManager2;
import com.zalbevo.starfish.ui.fragment.iactivitymain.BaseMainFragment;

import event.RefreshTask;

import app.common.AppPrefs;
import app.common.StarfishUtils;

import java.util.List;

import m2.O0o0Oo_2;
import m2.lil1Il_2;

import org.greenrobot.eventbus.ThreadMode;

import pager.GamesPagerAdapter;

public class FragmentGameFind extends BaseMainFragment {

    @BindView(R.id.view_paper) ViewPager mViewPager;
    private View                sortView;
    private View                downloadView;
    private View                searchView;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void refreshDownloadBadge() {
        int count = DownloadManager2.getInstance(getContext()).getGameCount();
        downloadView.setVisibility((count == 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games_find, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @lil1Il_2(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(RefreshTask event) {
        O0o0Oo_2.O0o0Oo().O0o0OO(event);
        refreshDownloadBadge();
    }

    @Override
    public void onStart() {
        super.onStart();
        O0o0Oo_2.O0o0Oo().ooOO0O(this);
        getControl().setPageActionsEnabled(true);
        getControl().setNavigationVisible(true);
        getControl().setViewPager(mViewPager);
        sortView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        if (AppPrefs.isAgreementPass(getContext())) {
            refreshDownloadBadge();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        sortView.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        O0o0Oo_2.O0o0Oo().Oo0Oo0(this);
        getControl().setViewPager(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager.addOnPageChangeListener(new PageChangeListener());
        GamesPagerAdapter adapter = new GamesPagerAdapter(getChildFragmentManager());
        adapter.addFragment(FragmentGames.newSearchInstance(null, null,
                2, this), getString(R.string.game_type_all));
        List<String> gameTypes = StarfishUtils.getGameTypes();
        for (String code : gameTypes) {
            if ("FBA".equals(code)) {
                continue;
            }
            String[] emulatorGroup = new String[] { code };
            String searchKey = "emulator=?";
            if ("ARCADE".equals(code)) {
                // combine FBA result to ARCADE
                emulatorGroup = new String[] { "ARCADE", "FBA" };
                searchKey = "emulator=? or emulator=?";
            }
            adapter.addFragment(FragmentGames.newSearchInstance(searchKey, emulatorGroup,
                    2, this), StarfishUtils.getGameTypeName(getContext(), code));
        }
        mViewPager.setAdapter(adapter);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        View customView = bar.getCustomView();
        sortView = customView.findViewById(R.id.ab_sort);
        searchView = customView.findViewById(R.id.ab_search);
        downloadView = customView.findViewById(R.id.ab_download);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    getControl().setSpinnerEnabled(false);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    FragmentGames fragment = (FragmentGames) ((GamesPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
                    onGamesSelected(fragment);
                    break;
            }
        }
    }

    public void onGamesSelected(FragmentGames fragment) {
        GamesPagerAdapter adapter = (GamesPagerAdapter) mViewPager.getAdapter();
        Object currentFragment = adapter.getItem(mViewPager.getCurrentItem());
        if (fragment != currentFragment) {
            return;
        }
        boolean enabled = fragment.getScrollOffset() <= 0;
        getControl().setSpinnerEnabled(enabled);
    }
}
