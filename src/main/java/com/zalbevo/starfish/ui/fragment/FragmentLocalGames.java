/*
 * Lists games stored on the device as either a divided list or an auto-fitting grid, chosen by the
 * layout-mode preference. onCreate builds the adapter once. Each onStart registers a preference
 * listener, applies the layout mode, and reloads entries from LocalGameRepository. The entries are
 * shown through a MatrixCursor, or replaced by an info page when there are none. layoutMode
 * remembers the mode last applied, so both the listener and applyLayoutMode skip work while it is
 * unchanged, and tapping a game opens a dialog for its name and path.
 */
package com.zalbevo.starfish.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.data.LocalGameEntry;
import com.zalbevo.starfish.data.LocalGameRepository;
import com.zalbevo.starfish.misc.GridAutoFitLayoutManager;
import com.zalbevo.starfish.misc.GridSpacingDecoration;
import com.zalbevo.starfish.ui.adapter.AdapterLocalGame;
import com.zalbevo.starfish.util.DialogUtil;
import com.zalbevo.starfish.util.PrefUtil;

import java.util.List;

public class FragmentLocalGames extends Fragment
        implements AdapterLocalGame.OnGameClickListener {
    @BindView(R.id.rvList) RecyclerView mRecyclerView;
    @BindView(R.id.info_dock) FrameLayout mFlDock;

    private PreferenceChangeListener preferenceListener;
    private AdapterLocalGame adapter;
    /**
     * Mode last applied by applyLayoutMode; it is null until the first call, which forces that
     * first call to set up a layout manager.
     */
    private String layoutMode;
    /**
     * Held so the decoration of the previous mode can be removed before the new mode adds its own,
     * keeping decorations from piling up across switches.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AdapterLocalGame(getContext(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        preferenceListener = new PreferenceChangeListener();
        PrefUtil.registerListener(getContext(), preferenceListener);
        applyLayoutMode();
        refreshGameList();
    }

    private void refreshGameList() {
        final List<LocalGameEntry> localGameEntries = LocalGameRepository.loadGames();
        // An empty result shows the info page; any entries show the recycler view instead.
        if (localGameEntries.isEmpty()) {
            showEmptyInfo();
        } else {
            showGames(localGameEntries);
        }
    }

    private void showEmptyInfo() {
        mFlDock.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        FragmentLocalGamesInfo info = FragmentLocalGamesInfo.newInstance();
        // replace swaps out any info page already in the dock, so repeated starts with no games
        // leave one child there.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.info_dock, info).commit();
    }


    public static FragmentLocalGames newInstance() {
        FragmentLocalGames fragment = new FragmentLocalGames();
        return fragment;
    }

    private class PreferenceChangeListener implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            Context context = getContext();
            // getContext returns null once the fragment is detached, and the listener then does
            // nothing.
            if (context == null)
                return;
            // no need to update
            if (PrefUtil.getLayoutMode(context)
                    .equals(layoutMode))
                return;
            applyLayoutMode();
        }
    }

    private void showGames(List<LocalGameEntry> entries) {
        mFlDock.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        final String[] columns = {"name", "path", "size", "emulator"};
        // Each row puts its values in the same order as the column names above. For example, two
        // entries give a two-row cursor.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (LocalGameEntry entry : entries) {
            cursor.addRow(new Object[]{entry.name, entry.path, entry.size, entry.emulator});
        }
        // The adapter is attached on every refresh and then handed a fresh cursor built from the
        // entries just loaded.
        mRecyclerView.setAdapter(adapter);
        adapter.swapCursor(cursor);
    }

    @Override
    public void onGameClick(String name, String path) {
        DialogUtil.showGameDialog(getActivity(), name, path);
    }

    private void applyLayoutMode() {
        String modeAfter = PrefUtil.getLayoutMode(getContext());
        // For example, grid applied earlier and still grid returns here; a switch to list falls
        // through and rebuilds the layout.
        if (layoutMode != null && layoutMode.equals(modeAfter)) {
            // no need to change
            return;
        }
        layoutMode = modeAfter;
        mRecyclerView.removeItemDecoration(itemDecoration);
        // A value other than list or grid matches no case. The decoration is still removed and no
        // layout manager is set, while layoutMode and the adapter take the new value.
        switch (modeAfter) {
            case "list": {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                mRecyclerView.setLayoutManager(layoutManager);
                itemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
                ((DividerItemDecoration) itemDecoration).setDrawable(new ColorDrawable(0xffe0e0e0));
                mRecyclerView.addItemDecoration(itemDecoration);
            }
            break;
            case "grid": {
                Resources res = getResources();
                int cardSize = res.getDimensionPixelSize(R.dimen.phone_card_size);
                int cardSideSpace = res.getDimensionPixelSize(R.dimen.phone_card_decorate_width);
                // Each grid cell is the card size plus side space on both edges. For example, a
                // 100px card with 8px side space gives 116px, and the auto-fit manager gets that
                // width.
                GridAutoFitLayoutManager layoutManager = new GridAutoFitLayoutManager(getContext(), cardSize + cardSideSpace * 2);
                itemDecoration = new GridSpacingDecoration(cardSideSpace);
                mRecyclerView.addItemDecoration(itemDecoration);
                mRecyclerView.setLayoutManager(layoutManager);
            }
            break;
        }
        // Runs after the layout manager is set, on every mode change that gets past the early
        // return.
        adapter.setLayoutMode(modeAfter);
    }
}
