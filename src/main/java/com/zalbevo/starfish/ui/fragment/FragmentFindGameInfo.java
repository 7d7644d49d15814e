/*
 * Placeholder page loaded into the find-game dock while the game list is empty; each time it
 * starts, it shows the first text, hides the second and starts a game sync. Sync state events are
 * received only between onStart and onStop. A running sync restores that first text. A failed sync
 * shows a different first text and an underlined second text view whose click starts the sync
 * again.
 */
package com.zalbevo.starfish.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbevo.starfish.R;
import event.SyncStateEvent;
import app.sync.SyncScheduler;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

public class FragmentFindGameInfo extends Fragment {
    private static final String TAG = FragmentFindGameInfo.class.getSimpleName();

    @BindView(R.id.tvInfo1) TextView mTvInfo1;
    @BindView(R.id.tvInfo2) TextView mTvInfo2;

    /**
     * @return new instance of {@link FragmentFindGameInfo}
     */
    public static FragmentFindGameInfo newInstance() {
        FragmentFindGameInfo fragment = new FragmentFindGameInfo();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games_info, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before starting the sync means state events posted by that sync reach this
        // page.
        EventBus.getDefault().register(this);
        mTvInfo1.setText("正在加载游戏列表...");
        mTvInfo2.setVisibility(View.GONE);
        SyncScheduler.startGameSync(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @OnClick
    void onClick(View v) {
        SyncScheduler.startGameSync(getContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncStateEvent event) {
        // A running state is checked before failure. A state that is neither running nor failed
        // leaves both texts unchanged.
        if (event.isRunning()) {
            mTvInfo1.setText("正在加载游戏列表...");
            mTvInfo2.setVisibility(View.GONE);
        } else if (event.isFailed()) {
            mTvInfo1.setText("加载游戏列表出现错误");
            mTvInfo2.setVisibility(View.VISIBLE);
            mTvInfo2.setText("重新加载");
            // ORs in the underline flag so the view's existing paint flags are kept.
            mTvInfo2.setPaintFlags(mTvInfo2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
