/*
 * Fragment shown in place of the downloaded-games list when nothing has been downloaded yet. It
 * reuses fragment_games_info and sets both info lines to tell the user to download games from the
 * "找游戏" section. The views are bound in onCreateView, so they are ready when onViewCreated sets
 * the texts.
 */
package com.zalbevo.starfish.ui.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;

/**
 * 还没有已下载游戏时显示此Fragment.
 */
public class FragmentGamesInfoDownloaded extends Fragment {

    @BindView(R.id.tvInfo1) TextView mTvInfo1;
    @BindView(R.id.tvInfo2) TextView mTvInfo2;


    public FragmentGamesInfoDownloaded() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_games_info, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout ids are shared with the other info fragments, so only these texts differ.
        mTvInfo1.setText("还没有下载任何游戏");
        mTvInfo2.setText("请到\"找游戏\"栏目下载游戏");
    }

    /**
     * No arguments Bundle is attached, so nothing has to be restored when the fragment is
     * recreated.
     */
    public static FragmentGamesInfoDownloaded newInstance() {
        return new FragmentGamesInfoDownloaded();
    }

}
