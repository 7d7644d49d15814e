/*
 * Shows a list of games for one of three store types, which it reads from the fragment arguments.
 * Type 0 queries the game table with the stored selection, type 1 lists cache entries through a
 * background loader, and type 2 queries the game table filtered by the current search keyword and
 * sorted by a preference. Each reload goes through reloadData, which restarts loader 0 or loader
 * 1. The shared callbacks then either give the adapter a new data source or show an info fragment
 * in the dock when no rows came back. Search, sync and preference events trigger reloadData again,
 * and onStart/onStop and onResume/onPause pair up the registration of these listeners.
 */
package com.zalbevo.starfish.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.Lists;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.download.DownloadManager2;
import com.zalbevo.starfish.misc.GridAutoFitLayoutManager;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.ui.adapter.AdapterGame;
import com.zalbevo.starfish.util.GameHelper;

import app.common.AppPrefs;
import app.common.ImageHelper;
import app.common.StarfishUtils;
import app.common.WechatLogin;

import event.SearchEvent;
import event.SyncDoneEvent;
import event.GameDeletedEvent;
import events.RomScanRequest;

import storage.CacheCleaner;
import storage.CacheEntry;

import decoration.GridSpacingDecoration;

import rx.functions.Action1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.gamelist.DownloadedGameAdapter;
import app.gamelist.LocalGameAdapter;
import app.gamelist.CursorGameAdapter;

import java.util.List;

public class FragmentGames extends Fragment implements AdapterGame.GameActionListener {
	
	/**
	 * Puts the cache entries into an in-memory cursor with the columns name, path, size and
	 * emulator, so local games reach the same callbacks as database queries. With no entries the
	 * cursor has zero rows, and the callbacks then show the info fragment.
	 */
	private static class LocalGamesLoader extends AsyncTaskLoader<Cursor> {

		@Override
		public Cursor loadInBackground() {
			List<CacheEntry> localGames = CacheCleaner.listEntries();
            String[] columns = new String[] {"name", "path", "size", "emulator"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (CacheEntry game : localGames) {
                Object[] columnValues = new Object[] {game.name, game.path, game.size, game.emulator};
                cursor.addRow(columnValues);
            }

            return cursor;
		}
		
		public LocalGamesLoader(Context context) {
			super(context);
		}
		
	}
	
	private class GamesLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		
		/**
		 * A null or empty cursor shows the info fragment instead of the list. Otherwise the list
		 * is made visible and the cursor is wrapped in the adapter type that matches storeType. A
		 * storeType outside 0 to 2 shows the list but leaves the data source unchanged.
		 */
		void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {
			if (cursor == null || cursor.getCount() == 0) {
				showInfoFragment();
			}
			else {
				showRecyclerView();
				switch (storeType) {
					case 0:
						adapter.setDataSource(new DownloadedGameAdapter(
							getContext(),
							cursor
						));
						break;
					case 1:
						adapter.setDataSource(new LocalGameAdapter(
							getContext(),
							cursor
						));
						break;
					case 2:
						adapter.setDataSource(new CursorGameAdapter(
							getContext(),
							cursor
						));
				}
			}
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Id 0 takes its selection, arguments and sort from args, so args must not be null for
			// it. Id 1 ignores args, and any other id returns null.
			switch (id) {
				case 0:
					return new CursorLoader(
						getContext(),
						ContentContract.GameTable.uri,
						null,
						args.getString("selection"),
						args.getStringArray("selection_args"),
						args.getString("sort")
					);
				case 1:
					return new LocalGamesLoader(getContext());
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			handleLoadResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// The loader's cursor is about to become unusable, so the adapter stops reading from
			// it.
			adapter.setDataSource(null);
		}
		
	}
	
	private class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// When the fragment has no context, neither the layout nor the sort is reapplied.
			if (getContext() == null) {
				return;
			}
			applyLayoutMode();
			// Only the online type sorts by the preference, so only that type queries again when
			// the sort key changes.
			if (2 == FragmentGames.this.storeType) {
				reloadSortKey();
			}
		}
		
	}
	
	private AdapterGame adapter;
    private RecyclerView.ItemDecoration itemDecoration;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Layout mode last applied to the RecyclerView. It is null until the first apply and again
     * after onDestroyView, which forces the next applyLayoutMode to rebuild the layout.
     */
    private String layoutMode;
    /**
     * Current search text, or null. Empty keywords are stored as null, so having no search and an
     * empty search compare equal.
     */
    private String searchKeyword;
    private String sortKey;
    /**
     * Set once in onCreate from the "store_type" argument. It chooses the loader, the adapter, the
     * info fragment and which listeners are registered.
     */
    private int storeType;
    private PreferenceListener preferenceListener;
    /**
     * Set only by the factory methods and never put into the arguments, so it can be null; the
     * scroll listener checks for that.
     */
    private FragmentGameFind gameFinder;

    @BindView(R.id.info_dock)
    FrameLayout mFlDock;
    @BindView(R.id.rvList)
    RecyclerView mRecyclerView;

    /**
     * Returns early when the preference equals the mode already applied, so a change to some other
     * preference does not rebuild the layout. The old decoration is removed first so that dividers
     * and grid spacing do not stack up. A mode other than "list" or "grid" leaves the old layout
     * manager in place with no decoration.
     */
    private void applyLayoutMode() {
        String layoutMode = AppPrefs.getGameListLayout(getContext());
        if (TextUtils.equals(this.layoutMode, layoutMode)) {
            return;
        }
        this.layoutMode = layoutMode;
        mRecyclerView.removeItemDecoration(itemDecoration);
        switch (layoutMode) {
            case "list":
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                mRecyclerView.setLayoutManager(layoutManager);
                itemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
                ((DividerItemDecoration)itemDecoration).setDrawable(new ColorDrawable(0xffe0e0e0));
                mRecyclerView.addItemDecoration(itemDecoration);
                break;
            case "grid":
                Resources res = getResources();
                int cardWidth = res.getDimensionPixelSize(R.dimen.phone_card_size);
                int cardDecorateWidth = res.getDimensionPixelSize(R.dimen.phone_card_decorate_width);
                // Each column is as wide as a card plus the decoration on both sides. For example,
                // a 100 px card with 8 px of decoration gives 116 px columns.
                layoutManager = new GridAutoFitLayoutManager(getContext(), cardWidth + 2 * cardDecorateWidth);
                itemDecoration = new GridSpacingDecoration(cardDecorateWidth);
                mRecyclerView.addItemDecoration(itemDecoration);
                mRecyclerView.setLayoutManager(layoutManager);
        }
        // The expanded items are reset and the adapter is told the new mode, so its item views
        // match the new layout manager.
        adapter.clearExpanded();
        adapter.setViewMode(layoutMode);
    }

	/**
	 * Starts the download at once. Then, unless a login is required, it queries the game and may
	 * offer VIP through a snackbar.
	 */
	@Override
    public void download(int position)
    {
		// Download selected game
		DownloadManager2.getInstance(getContext()).download(position);

        if (WechatLogin.isLoginRequired(getContext())) {
            return;
        }

        // Query game
        GameHelper.queryGameAsync(getContext(), position)
            // Handle errors
            .doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        })

                // Handle result
                .subscribe(new Action1<Cursor>() {
                @Override
                public void call(Cursor cursor) {
                    showVipPrompt(cursor);
                }
            private void showVipPrompt(Cursor cursor) {
                if (cursor == null) {
                    return;
                }

                long size = StarfishUtils.getLongColumn(cursor, "size");

                // Only show VIP prompt for games that are greater or equal to 1 MB in size
                if (1024 * 1024 > size) {
                    return;
                }

                // Show VIP prompt
                Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.container),
                    "VIP用户可千兆带宽满速下载", Snackbar.LENGTH_LONG);

                snackbar.setAction("购买VIP", new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    StarfishUtils.purchaseOrLogin(getActivity());
                }
            });
                snackbar.show();
            }
        });
    }
	
	/**
	 * Any other storeType value reloads nothing. Calling restartLoader drops the previous query
	 * that used the same loader id.
	 */
	private void reloadData() {
		// Select the correct query based on actual store type
		switch (storeType) {
			// Downloaded games
			case 0:
        		restartFilteredQuery();
				break;
			// Local games
			case 1:
				// Restarts loader 1, which lists the cache entries in the background.
				showLoadingState();
				break;
			// Online games
			case 2:
				restartSearchQuery();
				break;
		}
	}
	
	/**
	 * Queries again only when the stored sort preference differs from the one last seen.
	 */
	private void reloadSortKey() {
		String sortKey = AppPrefs.getGameSortTime(getContext());
		if (TextUtils.equals(this.sortKey, sortKey)) {
			return;
		}
		this.sortKey = sortKey;
		reloadData();
	}
	
	/**
	 * Passes the stored selection through unchanged and gives no sort order. When the fragment was
	 * built without a selection, both values are null and the query is not filtered.
	 */
	private void restartFilteredQuery() {
		Bundle args = new Bundle();
		args.putString("selection", getArguments().getString("selection"));
		args.putStringArray("selection_args", getArguments().getStringArray("selection_args"));
		getLoaderManager().restartLoader(0, args, loaderCallbacks);
	}
	
	/**
	 * When a keyword is set, it appends a name LIKE filter to the stored selection. For example,
	 * the selection "type = ?" with args ["nes"] and the keyword "mario" becomes "(type = ?) and
	 * name like ?" with args ["nes", "%mario%"].
	 */
	private void restartSearchQuery() {
		Bundle args = new Bundle();
		
		String selection;
		String[] selectionArgs;
		if (null == searchKeyword) {
			selection = getArguments().getString("selection");
			selectionArgs = getArguments().getStringArray("selection_args");
			
		}
		else {
			String originalSelection = getArguments().getString("selection");
			String[] originalSelectionArgs = getArguments().getStringArray("selection_args");
			
			if (TextUtils.isEmpty(originalSelection)) {
				selection = "name like ?";
				selectionArgs = new String[] {"%" + searchKeyword + "%"};
			}
			else {
				// The parentheses keep an OR inside the stored selection from binding more loosely
				// than the appended AND.
				selection = "(" + originalSelection + ")" + " and name like ?";
				List<String> temp = Lists.newArrayList(originalSelectionArgs);
				
				temp.add("%" + searchKeyword + "%");
				selectionArgs = new String[temp.size()];
				temp.toArray(selectionArgs);
			}
		}
		args.putString("selection", selection);
		args.putStringArray("selection_args", selectionArgs);
		
		// Add sort expression if store type is online games
		if (2 == storeType) {
			String sortKey = AppPrefs.getGameSortTime(getContext());
			String sortExpression = null;
			// A sort key that matches none of the four cases leaves the sort null.
			switch (sortKey) {
				case "downloads":
					sortExpression = "download DESC";
					break;
				case "download_daily":
					sortExpression = "download_daily DESC";
					break;
				case "add_time":
					sortExpression = "game_id DESC";
					break;
				case "random":
					sortExpression = "sort_random DESC";
					break;
			}
			args.putString("sort", sortExpression);
		}
		else {
			// Otherwise just sort by downloads
			args.putString("sort", "download DESC");
		}
		
		getLoaderManager().restartLoader(0, args, loaderCallbacks);
	}

    public int getScrollOffset() {
        // Returns 0 when the list view has not been bound yet.
        return (null == mRecyclerView) ? 0 : mRecyclerView.computeVerticalScrollOffset();
    }
	
	/**
	 * The game finder is kept only in a field, while the store type goes into the arguments.
	 */
	public static FragmentGames newInstance(int storeType, FragmentGameFind gameFinder) {
		FragmentGames instance = new FragmentGames();

        instance.gameFinder = gameFinder;
        Bundle args = new Bundle();
        args.putInt("store_type", storeType);
        instance.setArguments(args);

        return instance;
	}
	
	/**
	 * The selection and its arguments are stored for every later query, whether or not a search is
	 * active.
	 */
	public static FragmentGames newSearchInstance(
		String selection,
		String[] selectionArgs,
		int storeType,
        FragmentGameFind gameFinder) {
		FragmentGames instance = new FragmentGames();

        instance.gameFinder = gameFinder;
        Bundle args = new Bundle();
        args.putInt("store_type", storeType);
        args.putString("selection", selection);
        args.putStringArray("selection_args", selectionArgs);
        instance.setArguments(args);

		return instance;
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// The arguments must have been set by newInstance or newSearchInstance, or getArguments()
		// returns null here.
		storeType = getArguments().getInt("store_type");
        adapter = new AdapterGame(getContext(), this);
		loaderCallbacks = new GamesLoaderCallbacks();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        // Fills mRecyclerView and mFlDock before onViewCreated attaches the adapter to the list.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing both fields lets the next onStart set up the layout on the new RecyclerView and
        // recheck the sort.
        sortKey = layoutMode = null;
    }

    /**
     * Handles search event.
     * */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchEvent event)
    {
        String keyword = event.getKeyword();
        // Treating an empty keyword as null means clearing an empty search box does not trigger a
        // reload.
        String pendingSearchKeyword = TextUtils.isEmpty(keyword) ? null : keyword;
        if (TextUtils.equals(pendingSearchKeyword, searchKeyword)) {
            return;
        }

        searchKeyword = pendingSearchKeyword;

        reloadData();
    }

	@Override
    public void onPause()
    {
		super.onPause();
		// Removes every scroll listener, including the one added in onResume, so each resume
		// leaves only one listener attached.
		mRecyclerView.clearOnScrollListeners();
	}

    @Override
    public void onResume()
    {
		super.onResume();
        // Notify the game finder whenever the list scrolls
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The game finder is told about every scroll, in either direction and by any
                // amount.
                if (null != gameFinder) {
                    gameFinder.onGamesSelected(FragmentGames.this);
                }
            }
        });
	}

	@Override
    public void onStart()
    {
		super.onStart();

        // The keyword is forgotten before registering. A sticky SearchEvent with a non-empty
        // keyword then counts as a change and triggers a reload.
        searchKeyword = null;
        ImageHelper.enableScrollPause(mRecyclerView);

        switch (storeType) {
            // Monitor search and sync events when store type is local or online
            case 1:
            case 2:
                // Registering delivers any sticky SearchEvent and SyncDoneEvent right away, and
                // each of them can call reloadData.
                EventBus.getDefault().register(this);
                break;
        }

		// Listen to layout and sort preference changes for the known store types
		if (0 == storeType || 1 == storeType || 2 == storeType)
		{
			// A new listener is created on each start; onStop unregisters this same instance.
			preferenceListener = new PreferenceListener();
			AppPrefs.registerPrefsListener(getContext(), preferenceListener);
		}
        // Runs on every start but rebuilds only when the preference differs from the last applied
        // mode, for example after a change made while the fragment was stopped.
        applyLayoutMode();
	}
	
	@Override
    public void onStop()
    {
		super.onStop();

        ImageHelper.disableScrollPause(mRecyclerView);

        switch (storeType) {
            // Monitor search and sync events when store type is local or online
            case 1:
            case 2:
                EventBus.getDefault().unregister(this);
                break;
        }
		
		// Unregister preference changes when leaving this fragment
		if (0 == storeType || 1 == storeType || 2 == storeType) {
			 AppPrefs.unregisterPrefsListener(getContext(), preferenceListener);
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The adapter exists from onCreate and is attached before the first load, so the first
        // results have a list to fill.
        mRecyclerView.setAdapter(adapter);
        reloadData();
    }

    /**
     * Reloads the games when a sync has finished.
     * */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncDoneEvent event) {
        reloadData();
    }

    /**
     * Searches the storage again once the storage permission is granted.
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RomScanRequest event) {
        CacheCleaner.clear();
        reloadData();
    }

    /**
     * Reloads the games when a local game was deleted.
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameDeletedEvent event) {
        reloadData();
    }

    /**
     * Chooses the empty-state fragment by store type. For the online type, a different fragment is
     * shown when a keyword is active.
     */
    private void showInfoFragment() {
		Fragment fragment = null;
		
		// Select the correct info state fragment based on actual store type
		switch (storeType) {
			// Downloaded games
			case 0:
				fragment = FragmentGamesInfoDownloaded.newInstance();
				break;
			// Local games
			case 1:
				fragment = FragmentGamesInfoLocal.newInstance();
				break;
			// Online games
			case 2:
				if (TextUtils.isEmpty(searchKeyword)) {
					fragment = FragmentGamesInfoOnline.newInstance();
				}
				else {
					fragment = FragmentGamesInfoSearchBare.newInstance();
				}
				break;
		}

        // For an unknown store type no fragment is chosen, and the visible views stay as they are.
        if (null != fragment) {
			mFlDock.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
			// Loader results can arrive after the state has been saved, and a plain commit would
			// throw at that point.
			getChildFragmentManager().beginTransaction().replace(R.id.info_dock, fragment).commitAllowingStateLoss();
		}
    }

	@Override
    public void launchGame(String gamePath, String emulator)
    {
	    // The helper takes the emulator before the path, the reverse order of this callback's
	    // parameters.
	    GameHelper.launchGameByPath(getActivity(), emulator, gamePath);
	}

    @Override
    public void launch(int gameId)
    {
	    GameHelper.launchGameWithoutView(getActivity(), gameId);
	}
	
	@Override
    public void pause(int gameId)
    {
		// 暂停下载之前选中的游戏
		DownloadManager2.getInstance(getContext()).pause(gameId);
	}

    private void showLoadingState() {
		// LocalGamesLoader does not start itself when the loader manager starts it, so forceLoad
		// is what runs loadInBackground.
		getLoaderManager().restartLoader(1, null, loaderCallbacks).forceLoad();
	}

    private void showRecyclerView() {
        mFlDock.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }
}
