package com.zalbevo.starfish.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.fragment.FragmentGameFind;
import com.zalbevo.starfish.ui.fragment.FragmentDownloads;
import com.zalbevo.starfish.ui.fragment.FragmentGameMine;
import com.zalbevo.starfish.ui.widget.InterceptTabLayout;
import com.zalbevo.starfish.util.GameHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common.AppPrefs;
import app.common.UpgradeHelper;
import app.sync.SyncScheduler;
import butterknife.ButterKnife;
import event.LaunchEvent;
import event.SearchEvent;
import event.SyncStateEvent;
import navigation.BottomNavigationControl;
import storage.CacheCleaner;

/**
 * The phone main screen: finds games (catalogue) and my games, under one toolbar and a bottom navigation.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationControl {

    FrameLayout mFragmentHolder;
    BottomNavigationView mBottomNavigationView;
    InterceptTabLayout mTabLayout;
    AppBarLayout mAppBar;
    Toolbar mToolbar;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private boolean spinnerEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        // The title is off and the custom view is on, so the toolbar shows action_bar_main.
        // getCustomView returns it only after setCustomView.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar_main);
        View customView = getSupportActionBar().getCustomView();
        customView.findViewById(R.id.ab_sort).setOnClickListener(this::showSortMenu);
        // Downloads goes on the back stack, so Back returns to the page underneath.
        customView.findViewById(R.id.ab_download).setOnClickListener(v ->
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new FragmentDownloads())
                        .addToBackStack(null).commit());
        ((SearchView) customView.findViewById(R.id.ab_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is handled the same way as typing.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String keyword) {
                // Posted sticky so that a page registering later still gets the latest keyword.
                EventBus.getDefault().postSticky(new SearchEvent(keyword));
                return true;
            }
        });
        mTabLayout.setActivityMain(this);
        mSwipeRefreshLayout.setOnRefreshListener(() -> SyncScheduler.startGameSync(this));
        mBottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            // Every selection creates a fresh page. Any item other than navigation_mine shows the
            // find page.
            showPage(item.getItemId() == R.id.navigation_mine ? new FragmentGameMine() : new FragmentGameFind());
            return true;
        });
        // The first page is added only on a fresh start; after recreation the fragment manager
        // restores the page, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            showPage(new FragmentGameFind());
        }
        // Until the agreement is accepted there is no cache clearing, no boot sync and no shortcut
        // launch. The launching intent is not acted on here afterwards.
        if (!AppPrefs.isAgreementPass(this)) {
            startActivity(new Intent(this, AgreementActivity.class));
        } else {
            CacheCleaner.clear();
            SyncScheduler.startBootSync(getApplicationContext());
            launchFromShortcut(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchFromShortcut(intent);
    }

    private void launchFromShortcut(Intent intent) {
        // Only VIEW intents count. game_id takes precedence over game_path, and a present id read
        // as an int defaults to 0.
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        if (intent.hasExtra("game_id")) {
            GameHelper.launchGameWithoutView(this, intent.getIntExtra("game_id", 0));
        } else if (intent.hasExtra("game_path")) {
            GameHelper.launchGameByPath(this, intent.getStringExtra("game_emulator"), intent.getStringExtra("game_path"));
        }
    }

    private void showPage(Fragment page) {
        // Drops the top back-stack entry, such as Downloads, so the new page does not sit under
        // it.
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, page).commit();
    }

    private void showSortMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.inflate(R.menu.main_sort);
        menu.setOnMenuItemClickListener(item -> {
            // The preference value is the resource entry name of the menu item, so renaming a menu
            // id changes the value that gets stored.
            String value = getResources().getResourceEntryName(item.getItemId());
            if (item.getGroupId() == R.id.group_layout) {
                AppPrefs.setGameListLayout(this, value);
            } else {
                AppPrefs.setGameSortTime(this, value);
            }
            return true;
        });
        menu.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than menu_author opens ButtonStyleSelectorActivity.
        startActivity(new Intent(this, item.getItemId() == R.id.menu_author ? AuthorActivity.class : ButtonStyleSelectorActivity.class));
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop. Sync states posted while stopped are missed,
        // and the sticky LaunchEvent arrives on register.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncStateEvent evt) {
        mSwipeRefreshLayout.setRefreshing(evt.isSyncing());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(LaunchEvent evt) {
        // Removed before the dialog is shown so it appears once and is not delivered again on the
        // next onStart.
        EventBus.getDefault().removeStickyEvent(evt);
        UpgradeHelper.showUpdateDialog(this, evt.version, evt.url, evt.forceUpdate);
    }

    @Override
    public void setPageActionsEnabled(boolean enabled) {
        mTabLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNavigationVisible(boolean visible) {
        mBottomNavigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        mTabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void setSpinnerEnabled(boolean enabled) {
        spinnerEnabled = enabled;
        // The enabled flag is remembered so that setIntercepting can restore refresh later.
        // Intercepting never enables refresh while the spinner is disabled.
        mSwipeRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void setIntercepting(boolean intercepting) {
        mSwipeRefreshLayout.setEnabled(intercepting && spinnerEnabled);
    }
}
