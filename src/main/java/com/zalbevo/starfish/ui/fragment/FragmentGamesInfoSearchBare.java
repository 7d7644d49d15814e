/*
 * Fragment shown when a game search returns no results. It reuses fragment_games_info and sets
 * only its first line to a no-match message. onCreateView inflates the layout and binds the view
 * before onViewCreated sets the text, so mTvInfo1 is ready there.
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
 * 搜索无结果时显示此Fragment.
 */
public class FragmentGamesInfoSearchBare extends Fragment {

    /**
     * Only tvInfo1 is bound, so the second line of the shared layout keeps its default content.
     */
    @BindView(R.id.tvInfo1) TextView mTvInfo1;


    public FragmentGamesInfoSearchBare() {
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
        mTvInfo1.setText("没有找到相关游戏 -_-");
    }

    public static FragmentGamesInfoSearchBare newInstance() {
        return new FragmentGamesInfoSearchBare();
    }
}
