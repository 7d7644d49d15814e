/*
 * Shows the stored cheats of one game in a list and keeps them current. A loader reads the game's
 * row from the cheat content table. An empty or stale row starts a cheat sync, and the row's JSON
 * cheat list feeds the adapter. Sync progress comes back as broadcasts to SyncReceiver, which
 * switches between the refresh-action and progress views and reports errors or an empty result.
 * The loader and receiver run only while the fragment is visible to the user, and the request
 * button asks the server for cheats through a Retrofit call whose callback is this fragment.
 */
package com.zalbevo.starfish.ui.fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.sync.model.CheatRequestResult;
import com.zalbevo.starfish.ui.adapter.AdapterCheat;

import app.common.StarfishUtils;
import app.sync.ApiClients;
import app.sync.SyncScheduler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FragmentQuickSettingCheat extends Fragment implements AdapterCheat.CheatListener, Callback<CheatRequestResult> {

    public static final String ARG_GAME_ID = "game_id";

    private static final String TAG = FragmentQuickSettingCheat.class.getSimpleName();

    /**
     * The only id that onCreateLoader and onLoadFinished handle; any other id gets a null loader.
     */
    private static final int LOADER_ID_DATABASE = 0;

    /**
     * 3,600,000 ms; onLoadFinished starts a new sync once the stored row is older than this.
     */
    private static final long SYNC_DURATION = 1000 * 60 * 60; // 1 hour

    private IntentFilter mReceiverFilter;
    private int mGameId;
    private LoaderCallback mLoaderCallback;
    private AdapterCheat mAdapter;
    private SyncReceiver mReceiver;
    /**
     * Guards every register and unregister call, because Context.unregisterReceiver throws for a
     * receiver that is not registered.
     */
    private boolean mReceiverRegistered;
    /**
     * Null until onViewCreated applies the first state to the new views.
     */
    private CheatState mState;

    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.vg_refresh_action)
    View mVgAction;
    @BindView(R.id.btn_request_cheat)
    View mBtnRequestCheat;
    @BindView(R.id.vg_refresh_info)
    View mVgInfo;
    @BindView(R.id.cl_list_container)
    View mListContainer;
    @BindView(R.id.rl_alert_container)
    View mAlertContainer;

    private enum CheatState {NORMAL, REFRESH}

    public FragmentQuickSettingCheat() {
    }

    public static FragmentQuickSettingCheat newInstance(int gameId) {
        FragmentQuickSettingCheat fragment = new FragmentQuickSettingCheat();
        Bundle args = new Bundle();
        args.putInt(ARG_GAME_ID, gameId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns early when the state is unchanged, which is why onViewCreated clears mState before
     * its first call.
     */
    private void switchState(CheatState state) {
        if (state == mState) return;
        mState = state;
        switch (state) {
            case NORMAL:
                mVgInfo.setVisibility(View.GONE);
                mVgAction.setVisibility(View.VISIBLE);
                break;
            case REFRESH:
                mVgInfo.setVisibility(View.VISIBLE);
                mVgAction.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void notifyPurchase() {
        Snackbar
                .make(mListContainer, "普通用户只能使用第一个金手指，购买VIP即可无限制使用金手指", Snackbar.LENGTH_LONG)
                .setAction("购买VIP", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StarfishUtils.purchaseOrLogin(getActivity());
                    }
                })
                .show();
    }

    @OnClick
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.vg_refresh_action:
                SyncScheduler.startCheatSync(getContext(), mGameId);
                break;
            case R.id.btn_request_cheat:
                mBtnRequestCheat.setEnabled(false);
                ApiClients.getPanicApi(getContext())
                        .requestCheat(mGameId)
                        .enqueue(this);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoaderCallback = new LoaderCallback();
        // getInt yields 0 when the key is absent.
        mGameId = getArguments().getInt(ARG_GAME_ID);
        mAdapter = new AdapterCheat(getContext(), this);
        mReceiverFilter = new IntentFilter();
        mReceiverFilter.addAction(SyncReceiver.SYNC_ACTION);
        // The filter and receiver are created once and reused by each register in
        // setUserVisibleHint.
        mReceiver = new SyncReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_setting_cheat, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResponse(Call<CheatRequestResult> call, Response<CheatRequestResult> response) {
        // Retrofit leaves the body null for an unsuccessful HTTP status, so that case goes to
        // onFailure to show the error and enable the button again. A successful call shows the
        // server's message.
        if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
        }
        showMsg(response.body().msg, Snackbar.LENGTH_LONG);
    }

    @Override
    public void onFailure(Call<CheatRequestResult> call, Throwable t) {
        showMsg("和服务器通信出现异常，请稍后再试", Snackbar.LENGTH_LONG);
        mBtnRequestCheat.setEnabled(true);
        t.printStackTrace();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration decor = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        ColorDrawable decorDeawable = new ColorDrawable(0xffe0e0e0);
        decor.setDrawable(decorDeawable);
        mRecyclerView.addItemDecoration(decor);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // init default state
        mState = null;
        switchState(CheatState.NORMAL);
        // If the fragment was already marked visible before this view existed, replaying the hint
        // now starts the loader and registers the receiver, both of which update these views.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters before the views are gone, since onReceive updates them.
        if (mReceiverRegistered) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    public void setCheatEnable(String cheatName, boolean enable) {
        IEmulator emulator = EmulatorFactory.getEmulator();
        if (emulator == null) return;
        if (emulator.getCheatEnable(cheatName) != enable) {
            emulator.setCheatEnable(cheatName, enable);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Context context = getActivity();

        if (isVisibleToUser && context != null) {
            getLoaderManager().initLoader(LOADER_ID_DATABASE, null, mLoaderCallback);
            // register receiver
            if (!mReceiverRegistered) {
                context.registerReceiver(mReceiver, mReceiverFilter);
                mReceiverRegistered = true;
            }
        } else {
            // unregister receiver
            if (context != null && mReceiverRegistered) {
                context.unregisterReceiver(mReceiver);
                mReceiverRegistered = false;
            }
        }
    }

    private void showMsg(String msg, int length) {
        Snackbar.make(mListContainer, msg, length).show();
    }

    public class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");

            boolean hasError = intent.getBooleanExtra("action_arg_error", false);
            boolean isSyncing = intent.getBooleanExtra("action_arg_syncing", false);
            boolean hasCheat = intent.getBooleanExtra("action_has_cheat", false);

            switchState(isSyncing ? CheatState.REFRESH : CheatState.NORMAL);

            if (!isSyncing) {
                if (hasError) {
                    showMsg("获取金手指失败，请稍后重试", Snackbar.LENGTH_SHORT);
                } else if (!hasCheat) {
                    showMsg("暂时没有此游戏的金手指", Snackbar.LENGTH_SHORT);
                }
            }
        }

        /**
         * The only action added to the receiver filter.
         */
        public static final String SYNC_ACTION = "action_sync";
    }

    private class LoaderCallback implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            CursorLoader loader = null;
            switch (id) {
                case LOADER_ID_DATABASE:
                    // Selects the CheatTable rows whose game column equals mGameId, passed as a
                    // string argument.
                    loader = new CursorLoader(
                            getContext(),
                            ContentContract.CheatTable.uri,
                            null,
                            "game=?",
                            new String[] {String.valueOf(mGameId)},
                            null
                    );
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            int id = loader.getId();
            switch (id) {
                case LOADER_ID_DATABASE:
                    Cursor cursor = (Cursor) data;
                    int count = cursor.getCount();
                    // With no row, the list is cleared and hidden behind the alert view and a
                    // first sync is started.
                    if (count == 0) {
                        mRecyclerView.setVisibility(View.GONE);
                        mAlertContainer.setVisibility(View.VISIBLE);
                        mAdapter.setItems(Lists.newArrayList());
                        SyncScheduler.startCheatSync(getContext(), mGameId);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mAlertContainer.setVisibility(View.GONE);

                        // Only the first row is read, for both its timestamp and its cheat JSON.
                        cursor.moveToFirst();
                        long time = StarfishUtils.getLongColumn(cursor, "time");
                        // Example: a row stored 90 minutes ago gives 5,400,000 ms, which exceeds
                        // 3,600,000 and starts a sync; one 30 minutes old gives 1,800,000 and does
                        // not. The cached list is shown in either case.
                        if (SYNC_DURATION < System.currentTimeMillis() - time) {
                            SyncScheduler.startCheatSync(getContext(), mGameId);
                        }

                        String json = StarfishUtils.getStringColumn(cursor, "cheat");

                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // a list of string lists instead of untyped maps.
                        Type type = new TypeToken<List<List<String>>>() {
                        }.getType();
                        List<List<String>> response = new Gson().fromJson(json, type);
                        mAdapter.setItems(response);
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // The cursor is no longer usable here, so the adapter is emptied.
            mAdapter.setItems(null);
        }
    }
}
