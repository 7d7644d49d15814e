/*
 * Builds the TV browse screen: a "mine" row, an "all" row, one row per game type, dividers and a
 * settings page. Each game row gets its own cursor loader over the game table. createRowsAdapter
 * stores each row in loaderPairs under its loader id. onCreateLoader reads the row's key back to
 * choose a query filter, and onLoadFinished swaps the finished cursor into that row. The first
 * "mine" result decides which header starts selected.
 */
package com.zalbevo.starfish.ui.tv.fragment;

import android.database.Cursor;
import android.os.Bundle;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.core.util.Pair;
import android.view.View;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.provide.ContentContract;

import app.common.StarfishUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import games.CursorRowMapper;
import presenter.GameCursorPresenter;

public class FragmentMain extends BrowseSupportFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Maps a loader id, which is the hash code of a row key (a game type, "all" or "mine"), to a
     * Pair of that key and its ListRow.
     */
    private Map loaderPairs = new HashMap();
    /**
     * Cleared after the first "mine" result, so the starting header is chosen only once.
     */
    private boolean firstLoad = true;

    private ObjectAdapter createRowsAdapter() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(5);
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(gridPresenter);
        CursorRowMapper cursorRowMapper = new CursorRowMapper();
        ListRow row;
        Pair<String, ListRow> pair;
        HeaderItem headerItem;
        CursorObjectAdapter cursorObjectAdapter;
        List<String> gameTypes = StarfishUtils.getGameTypes();
        for (String gameType : gameTypes) {
            // FBA and JAVA get no row of their own; FBA games still match the ARCADE row's query.
            if ("FBA".equals(gameType) || "JAVA".equals(gameType)) {
                continue;
            }

            headerItem =
                new HeaderItem(StarfishUtils.getGameTypeName(getActivity(), gameType));
            cursorObjectAdapter = new CursorObjectAdapter(new GameCursorPresenter());
            cursorObjectAdapter.setMapper(cursorRowMapper);
            row = new ListRow(headerItem, cursorObjectAdapter);
            rowsAdapter.add(row);

            pair = new Pair<>(gameType, row);
            // The put must come before initLoader, because creating a new loader calls
            // onCreateLoader, which looks the pair up by this id.
            loaderPairs.put(gameType.hashCode(), pair);
            getLoaderManager().initLoader(gameType.hashCode(), null, this);
        }

        Integer loaderId;

        headerItem = new HeaderItem("全部");
        cursorObjectAdapter = new CursorObjectAdapter(new GameCursorPresenter());
        cursorObjectAdapter.setMapper(cursorRowMapper);
        row = new ListRow(headerItem, cursorObjectAdapter);
        rowsAdapter.add(0, row);

        pair = new Pair<>("all", row);
        loaderId = "all".hashCode();
        loaderPairs.put(loaderId, pair);
        getLoaderManager().initLoader(loaderId, null, this);

        headerItem = new HeaderItem("我的");
        cursorObjectAdapter = new CursorObjectAdapter(new GameCursorPresenter());
        cursorObjectAdapter.setMapper(cursorRowMapper);
        row = new ListRow(headerItem, cursorObjectAdapter);
        rowsAdapter.add(0, row);

        pair = new Pair<>("mine", row);
        loaderId = "mine".hashCode();
        loaderPairs.put(loaderId, pair);
        getLoaderManager().initLoader(loaderId, null, this);

        // Final order: mine, all, divider, the game type rows, divider, settings. Header 0 is
        // "mine" and header 1 is "all".
        rowsAdapter.add(2, new DividerRow());
        rowsAdapter.add(new DividerRow());

        headerItem = new HeaderItem("设置");
        rowsAdapter.add(new PageRow(headerItem));

        return rowsAdapter;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BrowseSupportFragment picks the main fragment by row class, so each ListRow shows a
        // FragmentGames and the PageRow shows the key map editor wrapper.
        getMainFragmentRegistry().registerFragment(ListRow.class, new GamesFragmentFactory());
        getMainFragmentRegistry().registerFragment(PageRow.class, new KeyMapFragmentFactory());
        setBrandColor(ContextCompat.getColor(getActivity(),R.color.colorPrimaryDark));
    }

    @Override public Loader onCreateLoader(int id, Bundle args) {
        Pair<String, ListRow> pair = (Pair<String, ListRow>) loaderPairs.get(id);
        String selection = null;
        String[] selectionArgs = null;
        // The row key picks the filter. "all" has none, "mine" keeps download_state 2, and
        // "ARCADE" matches both ARCADE and FBA emulators.
        switch (pair.first) {
            case "all":
                break;
            case "mine":
                selection = "download_state=?";
                selectionArgs = new String[] { String.valueOf(2) };
                break;
            case "ARCADE":
                selection = "emulator=? or emulator=?";
                selectionArgs = new String[] { "ARCADE", "FBA" };
                break;
            default:
                selection = "emulator=?";
                selectionArgs = new String[] { pair.first };
                break;
        }
        // Every row reads the same six columns, sorted by the download column in descending order.
        return new CursorLoader(getActivity(), ContentContract.GameTable.uri, new String[] {
            "game_id", "name", "icon", "size", "emulator",
            "download_state"
        }, selection, selectionArgs, "download DESC");
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter(createRowsAdapter());
    }

    @Override public void onLoadFinished(Loader loader, Cursor data) {
        int id = loader.getId();
        Pair<String, ListRow> pair = (Pair<String, ListRow>) loaderPairs.get(id);
        CursorObjectAdapter cursorObjectAdapter = (CursorObjectAdapter) (pair.second).getAdapter();
        cursorObjectAdapter.swapCursor(data);
        if ("mine".equals(pair.first) && firstLoad) {
            firstLoad = false;
            // For example, with 3 "mine" games the "mine" header (0) starts selected; with 0 to 2
            // games the "all" header (1) does.
            if (2 < data.getCount()) {
                getHeadersSupportFragment().setSelectedPosition(0);
            } else {
                getHeadersSupportFragment().setSelectedPosition(1);
            }
        }
    }

    @Override public void onLoaderReset(Loader loader) {

    }

    private class GamesFragmentFactory extends BrowseSupportFragment.FragmentFactory {
        @Override public FragmentGames createFragment(Object rowObj) {
            return new FragmentGames();
        }
    }

    private class KeyMapFragmentFactory extends BrowseSupportFragment.FragmentFactory {
        @Override public FragmentKeyMapEditorWrapper createFragment(Object rowObj) {
            return new FragmentKeyMapEditorWrapper();
        }
    }
}
