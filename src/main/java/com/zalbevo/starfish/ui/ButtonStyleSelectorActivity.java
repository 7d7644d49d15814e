/*
 * Shows the available button styles in an auto-fitting grid and saves the one the user picks. The
 * styles come from a ButtonStyleLoader started in onCreate. Its result hides the progress bar,
 * then either fills the adapter or, if the result is null, shows an error toast and closes.
 * Picking a style through the adapter callback stores it in AppPrefs and finishes.
 */
package com.zalbevo.starfish.ui;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableList;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.misc.GridAutoFitLayoutManager;
import com.zalbevo.starfish.sync.model.ButtonStyle;
import com.zalbevo.starfish.ui.adapter.AdapterButtonStyle;

import app.common.AppPrefs;

import java.util.List;

import decoration.GridSpacingDecoration;

import loader.ButtonStyleLoader;

public class ButtonStyleSelectorActivity extends AppCompatActivity implements AdapterButtonStyle.StyleSelectListener {

    @BindView(R.id.rvList)
    RecyclerView      mRecyclerView;
    @BindView(R.id.pg_bar)
    ProgressBar       mPgBar;

    /**
     * Receives the loaded styles; the activity is also passed to it as the selection listener.
     */
    private AdapterButtonStyle adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_style_selector);

        ButterKnife.bind(this);

        adapter = new AdapterButtonStyle(this, this);
        mRecyclerView.setAdapter(adapter);

        // 间隔
        final int decorateWidth = getResources().getDimensionPixelSize(R.dimen.button_style_preview_decorate_width);
        GridSpacingDecoration decoration = new GridSpacingDecoration(decorateWidth);
        mRecyclerView.addItemDecoration(decoration);

        // 宽度
        final int masterWidth = getResources().getDimensionPixelSize(R.dimen.button_style_preview_size);
        // Column width is the preview size plus spacing on both sides. For example, a 100 px
        // preview with 8 px spacing gives 116 px columns.
        GridAutoFitLayoutManager manager = new GridAutoFitLayoutManager(this, masterWidth + decorateWidth * 2);

        mRecyclerView.setLayoutManager(manager);

        // forceLoad requests a load right away, whatever the loader's own start behaviour.
        getSupportLoaderManager().initLoader(0, null, new ThemeLoaderCallbacks()).forceLoad();
    }

    @Override
    public void onStyleSelected(String style) {
        // ButtonAssetDownloadActivity reads this stored style back through
        // AppPrefs.getButtonStyle.
        AppPrefs.setButtonStyle(this, style);
        finish();
    }

    private class ThemeLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ButtonStyle>> {

        @Override
        public Loader<List<ButtonStyle>> onCreateLoader(int id, Bundle args) {
            return new ButtonStyleLoader(ButtonStyleSelectorActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<List<ButtonStyle>> loader, List<ButtonStyle> data) {
            deliverResult(loader, data);
        }

        /**
         * Called when the loader's data is dropped; the adapter is then given an empty immutable
         * list in its place.
         */
        @Override
        public void onLoaderReset(Loader<List<ButtonStyle>> loader) {
            adapter.setStyles(ImmutableList.of());
        }

        private void deliverResult(Loader<List<ButtonStyle>> loader, List<ButtonStyle> styles) {

            mPgBar.setVisibility(View.GONE);

            // A null result counts as a load failure: an error toast is shown and the screen
            // closes instead of showing an empty grid.
            if (null == styles) {
                Toast.makeText(getApplicationContext(), "获取按键主题出错", Toast.LENGTH_LONG).show();
                finish();
            } else {
                adapter.setStyles(styles);
            }
        }
    }
}
