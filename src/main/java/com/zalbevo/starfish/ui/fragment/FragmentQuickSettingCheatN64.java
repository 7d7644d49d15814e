/*
 * Shows the list of N64 cheats for the running game and stores each cheat's on/off state in
 * per-game preferences. onCreate picks the preferences from the arguments and builds the adapter,
 * and onViewCreated attaches that adapter to the RecyclerView. Becoming visible to the user starts
 * loader 0, which queries the cheat table by the emulator's cheat CRC. The loader result either
 * fills the adapter or, when empty, replaces the list with an alert view. Toggles made in the
 * adapter come back through onCheatToggled.
 */
package com.zalbevo.starfish.ui.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.emulator.EmulatorN64;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.ui.adapter.AdapterCheatN64;

import cheat.CheatPreferences;

public class FragmentQuickSettingCheatN64 extends Fragment implements AdapterCheatN64.CheatToggleListener {

    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.cl_list_container)
    View mListContainer;
    @BindView(R.id.rl_alert_container)
    View mAlertContainer;

    private AdapterCheatN64 cheatAdapter;
    private CheatLoaderCallbacks cheatLoaderCallbacks;

    private String gamePath;
    private int gameId;
    private SharedPreferences preferences;

    /**
     * Arguments must carry game_id and game_path, since onCreate reads both; an id of -1 makes the
     * preferences keyed by path instead of by id.
     */
    public static FragmentQuickSettingCheatN64 newInstance(int id, String path) {
        FragmentQuickSettingCheatN64 fragment = new FragmentQuickSettingCheatN64();
        Bundle args = new Bundle();
        args.putInt("game_id", id);
        args.putString("game_path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCheatToggled(int index, boolean enabled) {
        // With no running emulator the toggle is not stored. Otherwise the key "Cheat" plus the
        // index gets 1 or 0, so enabling index 3 writes Cheat3=1; commit writes synchronously.
        if (EmulatorFactory.getEmulator() == null) return;

        preferences.edit().putInt("Cheat" + index, enabled ? 1:0).commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cheatLoaderCallbacks = new CheatLoaderCallbacks();

        //initialize cheat adapter
        int game_id = getArguments().getInt("game_id");
        String game_path = getArguments().getString("game_path");
        gameId = game_id;
        gamePath = game_path;
        // An id of -1 selects preferences keyed by game_path; any other id selects preferences
        // keyed by that id.
        if (-1 == gameId) {
            preferences = CheatPreferences.forGamePath(getContext(), game_path);
        } else {
            preferences = CheatPreferences.forGameId(getContext(), game_id);
        }
        // The adapter shares these preferences and reports toggles back to this fragment as its
        // listener.
        cheatAdapter = new AdapterCheatN64(getContext(), preferences, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_setting_cheat_n64, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        divider.setDrawable(new ColorDrawable(0xFFE0E0E0));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is given no cursor here; handleCursor supplies one once loading finishes.
        mRecyclerView.setAdapter(cheatAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading waits until the page is shown; initLoader reuses an existing loader with id 0
        // rather than starting a new query when the page is shown again.
        if (!isVisibleToUser) return;

        getLoaderManager().initLoader(0, null, cheatLoaderCallbacks);
    }

    private class CheatLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            switch(id) {
                case 0: {
                    // Requires the running emulator to be a non-null EmulatorN64; its cheat CRC
                    // both tags the URI as a query parameter and filters rows in the selection.
                    EmulatorN64 emulatorN64 = (EmulatorN64) EmulatorFactory.getEmulator();
                    String cheatCrc = emulatorN64.getCheatCrc();
                    Uri uri = ContentContract.CheatN64Table.uri.buildUpon().appendQueryParameter("crc", cheatCrc).build();
                    // In SQL LIKE only % and _ are wildcards, so this excludes cheat rows whose
                    // text contains four literal question marks in a row.
                    return new CursorLoader(getContext(), uri, null, "crc=? and cheat NOT LIKE ?", new String[]{emulatorN64.getCheatCrc(), "%????%" }, null);
                }}
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleCursor(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Detaches the cursor from the adapter so it no longer reads from it after the reset.
            cheatAdapter.swapCursor(null);
        }

        public void handleCursor(Loader loader, Cursor cursor) {
            switch(loader.getId()) {
                case 0: {
                    // An empty result hides the list and shows the alert without handing the
                    // cursor to the adapter; any non-empty result replaces the adapter's cursor.
                    if (cursor.getCount() == 0) {
                        // show alert
                        mRecyclerView.setVisibility(View.GONE);
                        mAlertContainer.setVisibility(View.VISIBLE);
                    } else {
                        // show cheat list
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mAlertContainer.setVisibility(View.GONE);
                        cheatAdapter.swapCursor(cursor);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

}
