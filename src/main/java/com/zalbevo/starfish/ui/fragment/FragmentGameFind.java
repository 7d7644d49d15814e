/*
 * Shows a tabbed game browser in a ViewPager: one unfiltered tab plus one FragmentGames tab per
 * game type, each filtered on the emulator column. While started, it registers on EventBus, hands
 * the pager to the host control and shows the action-bar sort and search buttons; onStop reverses
 * each of these. The download button is visible only while DownloadManager2 reports a nonzero game
 * count, refreshed at start and on RefreshTask events. When paging comes to rest, the host spinner
 * is enabled only if the current tab is scrolled to its top.
 */
package com.zalbevo.starfish.ui.fragment;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import pager.TabPagerAdapter;

public class FragmentGameFind extends BaseMainFragment {

    @BindView(R.id.view_paper) ViewPager mViewPager;
    private View                sortView;
    private View                downloadView;
    private View                searchView;

    static {
        // Runs once when the class is loaded and switches on vector resource support process-wide
        // through AppCompatDelegate, not just for this fragment.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * A count of 0 hides the download button and any other count shows it. downloadView must
     * already have been looked up in onViewCreated.
     */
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

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(RefreshTask event) {
        // The subscription is sticky, so the event is removed once handled; otherwise each later
        // register in onStart would deliver it again.
        EventBus.getDefault().removeStickyEvent(event);
        refreshDownloadBadge();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        getControl().setPageActionsEnabled(true);
        getControl().setNavigationVisible(true);
        getControl().setViewPager(mViewPager);
        sortView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        // Until the agreement is accepted the badge is not refreshed, and the download button
        // keeps its current visibility.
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
        EventBus.getDefault().unregister(this);
        // Pairs with setViewPager in onStart, so the host control holds no pager while this
        // fragment is stopped.
        getControl().setViewPager(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager.addOnPageChangeListener(new PageChangeListener());
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        // The first tab gets a null search key and null arguments, so it applies no emulator
        // filter, and is labelled with the all-types string.
        adapter.addFragment(FragmentGames.newSearchInstance(null, null,
                2, this), getString(R.string.game_type_all));
        List<String> gameTypes = StarfishUtils.getGameTypes();
        for (String code : gameTypes) {
            // FBA gets no tab of its own and is folded into ARCADE. Types ARCADE, FBA, NES give
            // the tabs all, ARCADE (emulator=ARCADE or emulator=FBA) and NES (emulator=NES).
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
        // Assumes the host is an AppCompatActivity whose action bar has a custom view. The three
        // buttons are looked up here because onStart, which runs after this, uses them straight
        // away.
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
                // Dragging between tabs disables the host spinner. Settling changes nothing, and
                // idle re-evaluates the spinner for the tab the pager landed on.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    getControl().setSpinnerEnabled(false);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // The cast holds because onViewCreated adds only FragmentGames tabs.
                    FragmentGames fragment = (FragmentGames) ((TabPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
                    onGamesSelected(fragment);
                    break;
            }
        }
    }

    /**
     * Calls for any fragment other than the one currently shown are ignored, so only the visible
     * tab decides. A scroll offset of 0 or less enables the spinner; an offset of 120 disables it.
     */
    public void onGamesSelected(FragmentGames fragment) {
        TabPagerAdapter adapter = (TabPagerAdapter) mViewPager.getAdapter();
        Object currentFragment = adapter.getItem(mViewPager.getCurrentItem());
        if (fragment != currentFragment) {
            return;
        }
        boolean enabled = fragment.getScrollOffset() <= 0;
        getControl().setSpinnerEnabled(enabled);
    }
}
