/*
 * Shows a game's save stashes in a list and lets the user load, overwrite, add or delete them.
 * gameId picks the source: at -1, reloadStashes queries gamePath on an io thread; otherwise a
 * CursorLoader reads the content provider's stash table filtered by game. A two-state mode, NORMAL
 * or DELETE, controls toolbar visibility and the adapter's select mode, and the remove row enters
 * DELETE on its first tap and deletes the selection on the next. Adapter callbacks return a picked
 * stash to the calling activity or confirm and overwrite one, and the footer adds a stash after a
 * count check.
 */
package com.zalbevo.starfish.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.ui.adapter.AdapterStash;
import com.zalbevo.starfish.util.GameHelper;

import app.common.StarfishUtils;

import app.common.WechatLogin;

import rx.android.schedulers.AndroidSchedulers;

import storage.CacheCleaner;

import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FragmentQuickSettingStash extends Fragment {
    private StashAdapterListener adapterListener;
    private StashLoaderCallbacks loaderCallbacks;
    /**
     * Built in onCreate before any view exists; its third argument is true when gameId is not -1,
     * that is, in provider mode.
     */
    private AdapterStash stashAdapter;

    /**
     * These fields are filled by the generated ViewBinder in onCreateView and stay null before
     * that, so code that touches them must run after onCreateView.
     */
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_remove)
    TextView mTvRemove;
    @BindView(R.id.tv_info)
    TextView mTvInfo;
    @BindView(R.id.btn_select_all)
    Button mBtnSelectAll;
    @BindView(R.id.btn_cancel)
    Button mBtnCancel;
    @BindView(R.id.cl_list_container)
    View mListContainer;

    private enum StashMode {
        NORMAL,
        DELETE,
    }

    /**
     * Null until onViewCreated sets it; switchMode compares against it to skip repeated switches.
     */
    private StashMode mode;

    /**
     * Returns early when newMode equals the current mode, so the UI and adapter calls below run
     * only on a real change.
     */
    private void switchMode(StashMode newMode) {
        if (newMode == mode) {
            return;
        }
        mode = newMode;
        // NORMAL shows the info text and hides both buttons; DELETE does the reverse and puts the
        // adapter into select mode.
        switch (mode) {
            case NORMAL:
                mTvRemove.setText("删除存档");
                mTvInfo.setVisibility(View.VISIBLE);
                mBtnCancel.setVisibility(View.GONE);
                mBtnSelectAll.setVisibility(View.GONE);
                stashAdapter.exitSelectMode();
                break;
            case DELETE:
                mTvRemove.setText("删除");
                mTvInfo.setVisibility(View.GONE);
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnSelectAll.setVisibility(View.VISIBLE);
                stashAdapter.enterSelectMode();
        }
    }

    // -1 means the stashes are read from gamePath instead of the content provider
    private int gameId;
    /**
     * Read by reloadStashes and by the -1 branch of replaceStash.
     */
    private String gamePath;

    /**
     * Arguments travel in a Bundle so they survive the system recreating the fragment; onCreate
     * reads them back under the same keys.
     */
    public static FragmentQuickSettingStash newInstance(int gameID, String path) {
        FragmentQuickSettingStash fragmentQuickSettingStash = new FragmentQuickSettingStash();
        Bundle bundle = new Bundle();
        bundle.putInt("game_id", gameID);
        bundle.putString("game_path", path);
        fragmentQuickSettingStash.setArguments(bundle);
        return fragmentQuickSettingStash;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapterListener = new StashAdapterListener();
        loaderCallbacks = new StashLoaderCallbacks();
        // Requires arguments set through newInstance; without them getArguments returns null and
        // this line throws.
        gameId = getArguments().getInt("game_id");
        gamePath = getArguments().getString("game_path");

        stashAdapter = new AdapterStash(getContext(), adapterListener, -1 != gameId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_quick_setting_stash, container, false);
        ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    /**
     * Runs CacheCleaner.queryStashes on an io thread and passes the Cursor to the adapter on the
     * main thread. The isAdded check drops a result that arrives after the fragment was detached.
     */
    private void reloadStashes() {
        // The emitted 0 only starts the chain; map ignores it.
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, Cursor>() {
                    @Override
                    public Cursor call(Integer ignore) {
                        return CacheCleaner.queryStashes(gamePath);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Cursor>() {
                    @Override
                    public void call(Cursor cursor) {
                        if (!isAdded()) {
                            return;
                        }
                        stashAdapter.setCursor(cursor);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Path mode requeries on every resume so changes made while paused appear; provider mode
        // calls initLoader, which reuses an existing loader with id 0 rather than creating
        // another.
        if (-1 == gameId) {
            reloadStashes();
        } else {
            getLoaderManager().initLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        ColorDrawable colorDrawable = new ColorDrawable(0xffe0e0e0);
        dividerItemDecoration.setDrawable(colorDrawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(stashAdapter);

        // Resetting to null makes the following switch to NORMAL apply its UI changes even when
        // the view is recreated while mode still holds NORMAL from before.
        mode = null;
        switchMode(StashMode.NORMAL);
    }

    @OnClick(value = {
            R.id.btn_select_all,
            R.id.btn_cancel,
            R.id.ll_remove,
    })
    void onClick(View v) {
        // All three bound clicks arrive here, told apart by view id.
        switch (v.getId()) {
            case R.id.btn_select_all:
                stashAdapter.selectAll();
                break;
            case R.id.btn_cancel:
                // Cancel clears the selection before leaving DELETE, so a later DELETE starts with
                // nothing selected.
                stashAdapter.clearSelection();
                switchMode(StashMode.NORMAL);
                break;
            // The remove row works in two steps: in NORMAL it only switches to DELETE; in DELETE
            // it deletes the current selection, by name in path mode and by id in provider mode.
            // Example: a first tap enters DELETE, and a second tap with two rows selected deletes
            // those two.
            case R.id.ll_remove:
                final StashMode nextMode = StashMode.DELETE;
                if (nextMode == mode) {
                    if (-1 == gameId) {
                        deleteStashes(stashAdapter.getSelectedNames());
                    } else {
                        deleteGameStashes(stashAdapter.getSelectedIds());
                    }
                } else {
                    switchMode(nextMode);
                }
        }
    }

    /**
     * An empty selection returns at once, so tapping remove with nothing selected leaves the
     * fragment in DELETE.
     */
    private void deleteStashes(Set<String> names) {
        if (names.isEmpty()) {
            return;
        }
        GameHelper.deleteStashFilesAsync(getContext(), names)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean deletionResult) {
                        if (!isAdded()) {
                            return;
                        }
                        // On success the selection is cleared and the mode reset, then the list is
                        // requeried, since path mode has no loader to refresh it; on failure the
                        // mode and selection are kept and a toast is shown.
                        if (deletionResult) {
                            stashAdapter.clearSelection();
                            switchMode(StashMode.NORMAL);
                            reloadStashes();
                        } else {
                            Toast.makeText(getContext(), "删除失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Unlike deleteStashes, success does not call reloadStashes; refreshing the list is left to
     * the CursorLoader started in onResume.
     */
    private void deleteGameStashes(Set<Long> ids) {
        if (ids.isEmpty()) {
            return;
        }
        GameHelper.deleteStashesAsync(getContext(), ids)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean deletionResult) {
                        if (!isAdded()) {
                            return;
                        }
                        if (deletionResult) {
                            stashAdapter.clearSelection();
                            switchMode(StashMode.NORMAL);
                        } else {
                            Toast.makeText(getContext(), "删除失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Created only when gameId is not -1; selects every column of StashTable rows whose game
     * column equals gameId, in default order.
     */
    private class StashLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            final CursorLoader cursorLoader = new CursorLoader(getContext(),
                    ContentContract.StashTable.uri,
                    null,
                    "game=?",
                    new String[]{String.valueOf(gameId)},
                    null);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            stashAdapter.setCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Clearing the cursor on reset stops the adapter from reading a cursor the loader is
            // about to close.
            stashAdapter.setCursor(null);
        }
    }

    private class StashAdapterListener implements AdapterStash.StashListener {
        @Override
        public void onLoadById(long stashId) {
            // Hands the chosen stash id back to the calling activity under result code 5 and
            // closes it; onLoadByName does the same with a path under the stash_path key.
            Intent intent = new Intent();
            intent.putExtra("stash_id", stashId);
            getActivity().setResult(5, intent);
            getActivity().finish();
        }

        @Override
        public void onSelectById(final long stashId) {
            // Once the user confirms, overwrites stash stashId for gameId; a false answer does
            // nothing, and subscribe() with no handlers starts the update while ignoring its
            // result.
            StarfishUtils.confirmAsync(getContext(), "替换存档", "确认要替换存档?")
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            if (result) {
                                GameHelper.updateStash(getContext(), gameId, stashId)
                                        .subscribe();
                            }
                        }
                    });
        }

        @Override
        public void onLoadByName(String path) {
            Intent intent = new Intent();
            intent.putExtra("stash_path", path);
            getActivity().setResult(5, intent);
            getActivity().finish();
        }

        @Override
        public void onSelectByName(final String name) {
            StarfishUtils.confirmAsync(getContext(), "替换存档", "确认要替换存档?")
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            if (result) {
                                // Saves state to the named file, then requeries the list whatever
                                // the boolean result is.
                                GameHelper.saveStateToFileAsync(name)
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean result) {
                                                reloadStashes();
                                            }
                                        });
                            }
                        }
                    });
        }

        /**
         * Adds a new stash: path mode saves state into gamePath and requeries regardless of the
         * result, while provider mode inserts a row for gameId and leaves the refresh to the
         * loader.
         */
        private void replaceStash() {
            if (-1 == gameId) {
                GameHelper.saveStateToDirAsync(gamePath)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean saveRslt) {
                                reloadStashes();
                            }
                        });
            } else {
                GameHelper.insertStash(getContext(), gameId)
                        .subscribe();
            }
        }


        @Override
        public void onFooterClick() {
            // When WechatLogin.isWechatBound is true the stash count is checked first; otherwise a
            // stash is added with no count check.
            if (WechatLogin.isWechatBound(getContext())) {
                Observable.just(gameId)
                        .observeOn(Schedulers.io())
                        .map(new Func1<Integer, Integer>() {
                            @Override
                            public Integer call(Integer integer) {
                                // Counts this game's stash rows off the main thread, because a
                                // ContentResolver query can block.
                                Cursor cursor = getContext().getContentResolver().query(
                                        ContentContract.StashTable.uri,
                                        null,
                                        "game=?",
                                        new String[]{String.valueOf(gameId)},
                                        null
                                );
                                return cursor.getCount();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer count) {
                                // Only one stash is allowed here without VIP
                                if (1 > count) {
                                    // Example: a count of 0 adds a stash, while a count of 1 or
                                    // more shows a Snackbar on the list container whose action
                                    // calls StarfishUtils.purchaseOrLogin.
                                    replaceStash();
                                } else {
                                    Snackbar.make(
                                            FragmentQuickSettingStash.this.mListContainer,
                                            "普通用户只能使用一个存档，购买VIP即可无限制使用存档",
                                            Snackbar.LENGTH_LONG
                                    )
                                            .setAction("购买VIP", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    StarfishUtils.purchaseOrLogin(getActivity());
                                                }
                                            })
                                            .show();
                                }
                            }
                        });
            } else {
                replaceStash();
            }

        }
    }
}
