/*
 * Hosts the game-browsing screen: a view pager with an all-games tab plus one tab per emulator,
 * and an info dock shown instead when the games content provider has no rows. onViewCreated builds
 * the tabs and grabs the sort, search and download buttons from the activity's custom action bar.
 * It then counts provider rows on an IO thread and picks the pager or the dock on the main thread.
 * onStart and onStop register with the event bus and show or hide the shared buttons and tabs, and
 * child pages call refreshForGames to lock the app bar when the current page is empty.
 */
package com.zalbevo.starfish.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FragmentFindGame extends BaseFragment {
    static {
        // Runs once when the class is loaded and turns on AppCompat loading of vector drawables
        // from resources for the whole process, not just this fragment.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @BindView(R.id.view_paper) ViewPager mViewPager;
    @BindView(R.id.find_game_info_dock) FrameLayout mInfoDock;

    /**
     * These are set in onViewCreated; onStart and onStop touch them directly, so they rely on
     * onViewCreated having run first.
     */
    private View sortButton;
    private View searchButton;
    private View downloadButton;

    private void updateDownloadButton() {
        int count = AppSettings.getInstance(getContext()).getDownloadCount();
        // A stored count of zero hides the download button; any other count shows it.
        downloadButton.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_game, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager.addOnPageChangeListener(new PageChangeListener());
        // Tab order: index 0 is the unfiltered list, then one page per emulator in the order
        // EmulatorUtil returns them, skipping FBA.
        GamePagerAdapter adapter = new GamePagerAdapter(getChildFragmentManager());
        // add "ALL" to tab
        adapter.addFragment(FragmentGames.newInstance(
                null,
                null,
                false,
                true,
                this
        ), getString(R.string.game_type_all));
        // add other tabs
        for (String emulator : EmulatorUtil.getEmulators()) {
            // FBA gets no tab of its own; its games are folded into the ARCADE tab below, so a
            // list holding both yields a single tab matching either value.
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
            ), EmulatorUtil.getEmulatorName(getContext(), emulator));
        }
        mViewPager.setAdapter(adapter);

        // The cast fails if the host activity is not an AppCompatActivity, and the three ids must
        // live in the support action bar's custom view.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        View v = activity.getSupportActionBar().getCustomView();
        sortButton = v.findViewById(R.id.ab_sort);
        searchButton = v.findViewById(R.id.ab_search);
        downloadButton = v.findViewById(R.id.ab_download);

        // check if game list is empty
        Observable.just(0).subscribeOn(Schedulers.io()).map(new Func1<Integer, Integer>() {
            @Override public Integer call(Integer value) {
                if (!isAdded())
                    return 0;
                Cursor cursor = getContext().getContentResolver().query(GameProvider.GamesContract.CONTENT_URI, null, null, null, null);
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override public void call(Integer count) {
                if (!isAdded())
                    return;
                // Empty table: hide the pager and tabs and load the info page into the dock.
                // Non-empty: show the pager and tabs and schedule a game sync.
                if (count == 0) {
                    mViewPager.setVisibility(View.GONE);
                    mInfoDock.setVisibility(View.VISIBLE);
                    getMainHost().setTabsVisible(false);
                    // load FragmentFindGameInfo
                    FragmentFindGameInfo infoFragment = FragmentFindGameInfo.newInstance();
                    getChildFragmentManager().beginTransaction().replace(R.id.find_game_info_dock, infoFragment).commit();
                } else {
                    mInfoDock.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);
                    getMainHost().setTabsVisible(true);
                    GameSync.scheduleSync(getContext());
                }
            }
        });
    }

    /**
     * Registered on the pager in onViewCreated. In a, position 0 re-checks the app bar lock for
     * the page currently shown, position 1 unlocks the app bar, and other positions do only what
     * the superclass does.
     */
    private class PageChangeListener extends ViewPager.j {
        @Override
        public void a(int position) {
            super.a(position);
            switch (position) {
                case 0: {
                    FragmentGames fragmentGames = (FragmentGames) ((GamePagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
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
        // Compares by reference against the adapter's item at the current index. A game count of
        // zero or below locks the app bar; any positive count unlocks it.
        if (fragmentGames == ((GamePagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem())) {
            getMainHost().setAppBarLocked(fragmentGames.getGameCount() <= 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // these buttons should be only visible on this page
        // but toolbar is shared among main pages
        EventBus.getDefault().register(this);
        // Registering here and unregistering in onStop limits delivery to the started period; a
        // sticky GameListChangedEvent posted while stopped is delivered as soon as this
        // registration happens.
        getMainHost().setTabsVisible(true);
        getMainHost().setToolbarScrollEnabled(true);
        getMainHost().setupTabs(mViewPager);
        sortButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        updateDownloadButton();
    }

    @Override
    public void onStop() {
        super.onStop();
        sortButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        EventBus.getDefault().unregister(this);
        getMainHost().setupTabs(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(GameListChangedEvent event) {
        // Removing the sticky event stops it from being delivered again on the next registration;
        // the download count is then re-read.
        EventBus.getDefault().removeStickyEvent(event);
        updateDownloadButton();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(SyncStatusEvent event) {
        // This runs on a background thread, so the provider is queried directly here. Only a
        // finished sync that leaves at least one row hops to the main thread to swap the dock for
        // the pager and show the tabs. A running sync or an empty table changes nothing.
        if (!event.isRunning()) {
            Cursor cursor = getContext().getContentResolver().query(GameProvider.GamesContract.CONTENT_URI, null, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            if (count != 0) {
                Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override public void call(Integer count) {
                        if (!isAdded())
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
