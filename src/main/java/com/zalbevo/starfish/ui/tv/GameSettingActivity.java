/*
 * Hosts FragmentGameSetting for the game id from the "game_id" extra, which is -1 when the extra
 * is absent.
 */
package com.zalbevo.starfish.ui.tv;

import android.os.Bundle;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.tv.fragment.FragmentGameSetting;

import base.BaseActivity;

public class GameSettingActivity extends BaseActivity {
    private int gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_game_setting);
        gameId = getIntent().getIntExtra("game_id", -1);
        // On recreation the platform fragment manager restores the fragment it already holds, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(
                    R.id.fragment_holder, FragmentGameSetting.newInstance(gameId)
            ).commitAllowingStateLoss();
        }

    }



}
