/*
 * Fragment that inflates fragment_games_info, binds its two text views, and sets the first to a
 * fixed message saying all download tasks are finished. The second view keeps whatever text the
 * layout gives it.
 */
package com.zalbevo.starfish.ui.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;

public class FragmentDownloadInfo extends Fragment {

    public static FragmentDownloadInfo newInstance() {
        return new FragmentDownloadInfo();
    }

    @BindView(R.id.tvInfo1)
    TextView mTvInfo1;
    @BindView(R.id.tvInfo2)
    TextView mTvInfo2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_games_info, container, false);
        // Binding has to happen before the view is returned, because onViewCreated writes to
        // mTvInfo1 straight afterwards and would hit a null field otherwise.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

            mTvInfo1.setText("太棒了! 已完成所有下载任务");
    }
}
