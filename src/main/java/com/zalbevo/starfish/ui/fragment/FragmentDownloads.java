package com.zalbevo.starfish.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.ui.adapter.AdapterDownload;

/**
 * 下载列表: 正在下载的游戏 (download_state 1) 由 AdapterDownload 显示, 没有时显示 FragmentGamesInfoDownload.
 */
public class FragmentDownloads extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private AdapterDownload adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        RecyclerView list = view.findViewById(R.id.rvList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AdapterDownload(getContext());
        list.setAdapter(adapter);
        // The empty-list placeholder goes into info_dock each time the view is created.
        getChildFragmentManager().beginTransaction().replace(R.id.info_dock, FragmentGamesInfoDownload.newInstance()).commit();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader id 0. initLoader reuses an existing loader when the view is recreated instead of
        // querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows whose download_state is 1, with all columns and no sort order.
        return new CursorLoader(getContext(), ContentContract.GameTable.uri, null,
                "download_state=?", new String[] {"1"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // The placeholder is visible only while there are no rows, and the list shows otherwise.
        getView().findViewById(R.id.info_dock).setVisibility(data.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor reference before the loader closes the cursor.
        adapter.swapCursor(null);
    }
}
