package com.zalbevo.starfish.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.support.v7.app.e;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.core.AppSettings;
import com.zalbevo.starfish.event.GameListChangedEvent;
import com.zalbevo.starfish.event.SyncStatusEvent;
import com.zalbevo.starfish.provide.GameProvider;
import com.zalbevo.starfish.sync.GameSync;
import com.zalbevo.starfish.ui.adapter.GamePagerAdapter;
import com.zalbevo.starfish.ui.fragment.base.BaseFragment;
import com.zalbevo.starfish.util.EmulatorUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.j;

public class FragmentFindGame extends BaseFragment {
    static {
        e.a(true);
    }

    @BindView(R.id.view_paper) ViewPager mViewPager;
    @BindView(R.id.find_game_info_dock) FrameLayout mInfoDock;

    private View sortButton;
    private View searchButton;
    private View downloadButton;

    private void updateDownloadButton() {
        int count = AppSettings.getInstance(i()).getDownloadCount();
        downloadButton.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_game, container, false);
        ButterKnife.a(this, view);
        return view;
    }

    @Override public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        mViewPager.a(new PageChangeListener());
        GamePagerAdapter adapter = new GamePagerAdapter(m());
        // add "ALL" to tab
        adapter.addFragment(FragmentGames.newInstance(
                null,
                null,
                false,
                true,
                this
        ), a(R.string.game_type_all));
        // add other tabs
        for (String emulator : EmulatorUtil.getEmulators()) {
            if ("FBA".equals(emulator)) {
                continue;
            }
            String querySelection = "emulator=?";
            String[] querySelectionArgs = new String[]{emulator};
            if ("ARCADE".equals(emulator)) {
                // bundle "ARCADE" & "FBA"
                querySelection = "emulator=? or emulator=?";
                querySelectionArgs = new String[]{"ARCADE", "FBA"};
            }
            adapter.addFragment(FragmentGames.newInstance(
                    querySelection,
                    querySelectionArgs,
                    false,
                    true,
                    this
            ), EmulatorUtil.getEmulatorName(i(), emulator));
        }
        mViewPager.setAdapter(adapter);

        android.support.v7.app.c_2 activity = (android.support.v7.app.c_2) j();
        View v = activity.g().a();
        sortButton = v.findViewById(R.id.ab_sort);
        searchButton = v.findViewById(R.id.ab_search);
        downloadButton = v.findViewById(R.id.ab_download);

        // check if game list is empty
        d.b_2.a(0).a(d.g.a_2.a()).b(new d.c.e<Integer, Integer>() {
            @Override public Integer a(Integer value) {
                if (!n())
                    return 0;
                Cursor cursor = i().getContentResolver().query(GameProvider.GamesContract.CONTENT_URI, null, null, null, null);
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }).a(d.a.b.a_2.a()).a(new d.c.b_2<Integer>() {
            @Override public void call(Integer count) {
                if (!n())
                    return;
                if (count == 0) {
                    mViewPager.setVisibility(View.GONE);
                    mInfoDock.setVisibility(View.VISIBLE);
                    getMainHost().setTabsVisible(false);
                    // load FragmentFindGameInfo
                    FragmentFindGameInfo infoFragment = FragmentFindGameInfo.newInstance();
                    m().a().b(R.id.find_game_info_dock, infoFragment).c();
                } else {
                    mInfoDock.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);
                    getMainHost().setTabsVisible(true);
                    GameSync.scheduleSync(i());
                }
            }
        });
    }

    private class PageChangeListener extends ViewPager.j {
        @Override
        public void a(int position) {
            super.a(position);
            switch (position) {
                case 0: {
                    FragmentGames fragmentGames = (FragmentGames) ((GamePagerAdapter) mViewPager.getAdapter()).a(mViewPager.getCurrentItem());
                    refreshForGames(fragmentGames);
                }
                break;
                case 1: {
                    getMainHost().setAppBarLocked(false);
                }
                break;
            }
        }
    }

    /**
     * updates the app bar for the given page if it is the current one
     * @param fragmentGames page whose data has changed
     */
    public void refreshForGames(FragmentGames fragmentGames) {
        if (fragmentGames == ((GamePagerAdapter) mViewPager.getAdapter()).a(mViewPager.getCurrentItem())) {
            getMainHost().setAppBarLocked(fragmentGames.getGameCount() <= 0);
        }
    }

    @Override
    public void c() {
        super.c();
        // these buttons should be only visible on this page
        // but toolbar is shared among main pages
        org.greenrobot.eventbus.c_2.a().a(this);
        getMainHost().setTabsVisible(true);
        getMainHost().setToolbarScrollEnabled(true);
        getMainHost().setupTabs(mViewPager);
        sortButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        updateDownloadButton();
    }

    @Override
    public void d() {
        super.d();
        sortButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        org.greenrobot.eventbus.c_2.a().b(this);
        getMainHost().setupTabs(null);
    }

    @j(a = ThreadMode.MAIN, b = true)
    public void onMessageEvent(GameListChangedEvent event) {
        org.greenrobot.eventbus.c_2.a().e(event);
        updateDownloadButton();
    }

    @j(a = ThreadMode.BACKGROUND)
    public void onMessageEvent(SyncStatusEvent event) {
        if (!event.isRunning()) {
            Cursor cursor = i().getContentResolver().query(GameProvider.GamesContract.CONTENT_URI, null, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            if (count != 0) {
                d.b_2.a(0).a(d.a.b.a_2.a()).a(new d.c.b_2<Integer>() {
                    @Override public void call(Integer count) {
                        if (!n())
                            return;
                        mInfoDock.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.VISIBLE);
                        getMainHost().setTabsVisible(true);
                    }
                });
            }
        }
    }
}
