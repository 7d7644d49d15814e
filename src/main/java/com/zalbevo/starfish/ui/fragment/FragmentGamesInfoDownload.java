/*
 * Fragment that fills the shared fragment_games_info layout with a message that all download tasks
 * are finished. onCreateView inflates the layout and binds the views, then onViewCreated sets the
 * first line. The second line keeps whatever the layout gives it.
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
 * 显示下载情况
 */
public class FragmentGamesInfoDownload extends Fragment {

    @BindView(R.id.tvInfo1) TextView mTvInfo1;
    @BindView(R.id.tvInfo2) TextView mTvInfo2;


    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and take no arguments.
     */
    public FragmentGamesInfoDownload() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View view = inflater.inflate(R.layout.fragment_games_info, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvInfo1.setText("太棒了! 已完成所有下载任务");
    }

    public static FragmentGamesInfoDownload newInstance() {
        return new FragmentGamesInfoDownload();
    }
}
