package com.zalbevo.starfish.ui.fragment;

import static com.zalbevo.starfish.MainScreen.downloadState;
import static com.zalbevo.starfish.MainScreen.runUntil;
import static com.zalbevo.starfish.MainScreen.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.zalbevo.starfish.MainScreen;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The download list behind ab_download, and its badge. */
@RunWith(RobolectricTestRunner.class)
public class FragmentDownloadsTest {

    @Test
    public void theBadgeLeadsToTheUnfinishedDownloadWhichFinishesFromTheList() throws Exception {
        Application app = MainScreen.synced();
        MainScreen.interrupted(app, 1001, MainScreen.segmentList()); // left unfinished when the app last ran
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = main.findViewById(R.id.ab_download);
        runUntil(() -> badge.getVisibility() == View.VISIBLE); // RefreshTask once the download is restored
        badge.performClick();
        // The download list shows exactly the one unfinished game, 1001.
        runUntil(() -> titles(main).equals(asList("像素跳跳")));
        Screens.withText(main, "下载").performClick();
        runUntil(() -> Screens.withText(main, "太棒了! 已完成所有下载任务") != null);
        // State 2 is what a finished download of game 1001 stores.
        assertEquals(2, downloadState(app, 1001));
        main.onBackPressed();
        // BACK returns to the pager, which must be shown again.
        runUntil(() -> main.findViewById(R.id.view_paper) != null && main.findViewById(R.id.view_paper).isShown());
        // With no unfinished download left, the badge is gone.
        assertEquals(View.GONE, badge.getVisibility());
    }
}
