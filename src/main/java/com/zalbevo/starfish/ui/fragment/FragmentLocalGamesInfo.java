/*
 * Fragment shown when no local ROMs are found. It inflates fragment_games_info, binds two text
 * views, and sets the first to a "no local ROM found" message. The second shows a "how to add
 * ROMs?" prompt, underlined so it looks like a link. Tapping that prompt opens help through
 * StarfishUtils.openHelp with the host activity.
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
import app.common.StarfishUtils;

public class FragmentLocalGamesInfo extends Fragment {

    public static FragmentLocalGamesInfo newInstance() {
        return new FragmentLocalGamesInfo();
    }

    @BindView(R.id.tvInfo1)
    TextView mTvInfo1;
    @BindView(R.id.tvInfo2)
    TextView mTvInfo2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_games_info, container, false);
        // Binding fills both fields and attaches onClick to tvInfo2, and onViewCreated depends on
        // both fields already being set.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

            mTvInfo1.setText("没有搜索到本地ROM");
            mTvInfo2.setText("如何添加ROM?");
            // OR-ing the flags keeps the view's existing paint flags and adds only the underline.
            mTvInfo2.setPaintFlags(mTvInfo2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @OnClick({R.id.tvInfo2})
    void onClick(View view) {
        StarfishUtils.openHelp(getActivity());
    }
}
