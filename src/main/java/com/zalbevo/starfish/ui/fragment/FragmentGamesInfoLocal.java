/*
 * Fragment shown when the ROM scan found nothing. Its message depends on whether write access to
 * storage is granted. With the permission, it says no local ROM was found and offers an underlined
 * link to the help page. Without it, it shows a button that requests the permission. Clicks on
 * either view come through onClick. A granted result in onRequestPermissionsResult posts a
 * RomScanRequest on the default EventBus for whichever subscriber runs the scan.
 */
package com.zalbevo.starfish.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbevo.starfish.R;

import events.RomScanRequest;

import app.common.StarfishUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 未扫描到ROM时显示此Fragment.
 */
public class FragmentGamesInfoLocal extends Fragment {

    @BindView(R.id.tvInfo1) TextView mTvInfo1;
    @BindView(R.id.tvInfo2) TextView mTvInfo2;
    @BindView(R.id.btn) TextView mBtn;


    public FragmentGamesInfoLocal() {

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
        // Checked each time the view is created, so if the permission has been granted since, the
        // ROM message is shown.
        int check = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (check == PackageManager.PERMISSION_GRANTED) {
            mTvInfo1.setText("没有搜索到本地ROM");
            mTvInfo2.setText("如何添加ROM?");
            // Adds the underline bit to the existing paint flags instead of replacing them.
            mTvInfo2.setPaintFlags(mTvInfo2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            mTvInfo1.setText("海星需要权限");
            mTvInfo2.setText("请点击下方按钮授予海星读写存储空间的权限");
            mBtn.setText("允许海星读写存储空间");
            // The button is made visible only here; in the granted branch it keeps the visibility
            // the layout gives it.
            mBtn.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.tvInfo2, R.id.btn})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvInfo2:
                StarfishUtils.openHelp(getActivity());
                break;
            case R.id.btn:
                // Request code 0 is the value onRequestPermissionsResult checks to match this
                // request.
                FragmentGamesInfoLocal.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so the length is checked
        // before index 0 is read. Only one permission is requested, so index 0 holds its result.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only a new scan is requested here; this fragment's texts are left as they are.
            EventBus.getDefault().post(new RomScanRequest());
        }
    }


    public static FragmentGamesInfoLocal newInstance() {
        return new FragmentGamesInfoLocal();
    }
}
