/*
 * Shows the player's own games in the games_dock child container, as either downloaded or imported
 * games. When StarfishUtils.isButtonVisible is true, an action-bar spinner offers the two sources
 * and restores the last choice from the activity's preferences; each selection stores its position
 * and swaps the child fragment. Otherwise only imported games are shown. While started, the page
 * actions and the host spinner are disabled, and the source spinner is hidden again on stop.
 */
package com.zalbevo.starfish.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.fragment.iactivitymain.BaseMainFragment;

import app.common.StarfishUtils;

public class FragmentGameMine extends BaseMainFragment implements AdapterView.OnItemSelectedListener {
    private AppCompatSpinner gameSourceSpinner;

    private void setupSourceSpinner() {
        gameSourceSpinner.setVisibility(View.VISIBLE);
        // The listener is attached before the adapter and selection are set, so selection changes
        // reach onItemSelected.
        gameSourceSpinner.setOnItemSelectedListener(FragmentGameMine.this);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.myGameSource, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gameSourceSpinner.setAdapter(adapter);
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        int selection = prefs.getInt("game_type_download_or_import", 0);
        // A stored position beyond the entries of myGameSource falls back to 0; with two entries,
        // a saved 3 becomes 0.
        if (selection >= adapter.getCount()) {
            selection = 0;
        }
        gameSourceSpinner.setSelection(selection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games_mine, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    private void showDownloadedGames() {
        // Lists games whose download_state column equals "2", passed as the string argument for
        // the single placeholder. commitAllowingStateLoss lets the replace run even after state
        // has been saved.
        String[] args = new String[] { String.valueOf(2) };
        FragmentGames fragment = FragmentGames.newSearchInstance("download_state=?",
                args, 0, null);
        getChildFragmentManager().beginTransaction().replace(R.id.games_dock,
                fragment).commitAllowingStateLoss();
    }

    private void showImportedGames() {
        // Replacing the child drops whichever list was docked before, so repeated calls never
        // stack fragments.
        FragmentGames fragment = FragmentGames.newInstance(1, null);
        getChildFragmentManager().beginTransaction().replace(R.id.games_dock,
                fragment).commitAllowingStateLoss();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // The position is saved before switching so the next setupSourceSpinner restores it.
        // Positions other than 0 and 1 are stored but change nothing shown.
        editor.putInt("game_type_download_or_import", position).apply();
        switch (position) {
            case 0:
                showDownloadedGames();
                break;
            case 1:
                showImportedGames();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onStart() {
        super.onStart();
        getControl().setPageActionsEnabled(false);
        getControl().setNavigationVisible(true);
        getControl().setSpinnerEnabled(false);
        if (StarfishUtils.isButtonVisible(getContext())) {
            setupSourceSpinner();
        } else {
            // Without the spinner, the imported list is loaded again on each start.
            showImportedGames();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        gameSourceSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        View customView = bar.getCustomView();
        // Looked up here because onStart and onStop both use it; the custom action bar view must
        // contain ab_spinner.
        gameSourceSpinner = (AppCompatSpinner) customView.findViewById(R.id.ab_spinner);
    }
}
