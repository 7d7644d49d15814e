/*
 * Shows quick settings for a game as tabs: a common tab, an optional cheat tab chosen by the
 * current emulator, and a stash tab. It reads the game id and path from the launching intent, adds
 * fragments to a TabPagerAdapter in tab order, and links the TabLayout to the ViewPager. Tapping
 * the background view finishes the activity.
 */
package com.zalbevo.starfish.ui;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.collect.ImmutableList;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.emulator.EmulatorArcade;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.emulator.EmulatorFba;
import com.zalbevo.starfish.emulator.EmulatorFc;
import com.zalbevo.starfish.emulator.EmulatorGb;
import com.zalbevo.starfish.emulator.EmulatorN64;
import com.zalbevo.starfish.emulator.EmulatorSfc;
import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.ui.fragment.FragmentQuickSettingCheat;
import com.zalbevo.starfish.ui.fragment.FragmentQuickSettingCheatN64;
import com.zalbevo.starfish.ui.fragment.FragmentQuickSettingCommon;
import com.zalbevo.starfish.ui.fragment.FragmentQuickSettingStash;

import pager.TabPagerAdapter;

public class QuickSettingActivity extends AppCompatActivity {

  static {
    // Runs once when the class loads, before any view of this screen is inflated, so AppCompat can
    // use vector drawables from resources.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  @BindView(R.id.tab)
  TabLayout mTab;

  @BindView(R.id.vp_settings)
  ViewPager mViewPager;

  private int gameId;
  private String gamePath;

  /**
   * Emulator classes that get the generic cheat tab. contains compares exact Class objects, so
   * subclasses do not match. N64 is handled separately.
   */
  private static ImmutableList supportedEmulators = ImmutableList.of
      (EmulatorFc.class, EmulatorSfc.class, EmulatorArcade.class, EmulatorFba.class,
          EmulatorGb.class);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quick_setting);
    ButterKnife.bind(this);

    // -1 marks a missing game id. It suppresses the generic cheat tab but is still passed to the
    // N64 cheat fragment and the stash fragment.
    gameId = getIntent().getIntExtra("game_id", -1);
    gamePath = getIntent().getStringExtra("game_path");

    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
    adapter.addFragment(FragmentQuickSettingCommon.newInstance(), "通用");

    IEmulator emulator = EmulatorFactory.getEmulator();
    // N64 gets its own cheat tab even without a game id. Example: an EmulatorSfc with game_id 7
    // gets common, cheat and stash, but with no game_id it gets only common and stash.
    if (emulator != null && emulator.getClass() == EmulatorN64.class) {
      adapter.addFragment(FragmentQuickSettingCheatN64.newInstance(gameId, gamePath), "金手指");
    } else if (-1 != gameId && emulator != null && supportedEmulators.contains(emulator.getClass())) {
      adapter.addFragment(FragmentQuickSettingCheat.newInstance(gameId), "金手指");
    }
    adapter.addFragment(FragmentQuickSettingStash.newInstance(gameId, gamePath), "存档");
    mViewPager.setAdapter(adapter);

    // The tabs are built from the pages and titles of the adapter set just above.
    mTab.setupWithViewPager(mViewPager);
  }

  @OnClick
  void onClick(View view) {
    finish();
  }
}
