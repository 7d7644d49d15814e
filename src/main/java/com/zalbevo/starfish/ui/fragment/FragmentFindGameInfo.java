package com.zalbevo.starfish.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.b.p;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.event.SyncStatusEvent;
import com.zalbevo.starfish.sync.GameSync;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.j;

public class FragmentFindGameInfo extends p {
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
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games_info, container, false);
        ButterKnife.a(this, view);
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
    }

    @Override
    public void c() {
        super.c();
        org.greenrobot.eventbus.c_2.a().a(this);
        mTvInfo1.setText("正在加载游戏列表...");
        mTvInfo2.setVisibility(View.GONE);
        GameSync.requestSync(i());
    }

    @Override
    public void d() {
        super.d();
        org.greenrobot.eventbus.c_2.a().b(this);
    }

    @OnClick
    void onClick(View v) {
        GameSync.requestSync(i());
    }

    @j(a = ThreadMode.MAIN)
    public void onMessageEvent(SyncStatusEvent event) {
        if (event.isRunning()) {
            mTvInfo1.setText("正在加载游戏列表...");
            mTvInfo2.setVisibility(View.GONE);
        } else if (event.isFailed()) {
            mTvInfo1.setText("加载游戏列表出现错误");
            mTvInfo2.setVisibility(View.VISIBLE);
            mTvInfo2.setText("重新加载");
            mTvInfo2.setPaintFlags(mTvInfo2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
