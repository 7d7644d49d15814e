package com.zalbevo.starfish.ui.fragment;

import static com.zalbevo.starfish.MainScreen.list;
import static com.zalbevo.starfish.MainScreen.runUntil;
import static com.zalbevo.starfish.MainScreen.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;

import com.zalbevo.starfish.MainScreen;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.misc.GridAutoFitLayoutManager;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The catalogue on the main screen: the synced games, per type, searched, sorted, as list or grid. */
@RunWith(RobolectricTestRunner.class)
public class FragmentGamesTest {

    @Test
    public void theMainScreenListsTheStandInsCatalogueMostDownloadedFirst() throws Exception {
        MainActivity main = MainScreen.start();
        // Eight is the whole synced catalogue; no tab, keyword or sort has been chosen yet.
        assertEquals(8, list(main).getAdapter().getItemCount());
        // Only the top three are pinned, so games tied further down in the default order can fall
        // in any order.
        assertEquals(asList("街机格斗", "星际远征", "像素跳跳"), titles(main).subList(0, 3));
    }

    @Test
    public void eachTypeTabShowsItsGames() throws Exception {
        MainActivity main = MainScreen.start();
        tab(main, "GBA");
        // The list reloads after a tab click, so it is polled; a check right after the click would
        // see the previous tab.
        runUntil(() -> titles(main).equals(asList("勇者传说")));
        tab(main, "街机"); // ARCADE together with FBA
        runUntil(() -> titles(main).equals(asList("街机格斗")));
    }

    @Test
    public void aSearchNarrowsEachTabAndSaysSoWhenNothingMatches() throws Exception {
        MainActivity main = MainScreen.start();
        SearchView search = main.findViewById(R.id.ab_search);
        search.setQuery("像素", true);
        runUntil(() -> titles(main).equals(asList("像素跳跳")));
        tab(main, "街机"); // the tab's own selection and the keyword both hold
        // An empty result must also show the not-found text, not just an empty list.
        runUntil(() -> titles(main).isEmpty() && Screens.withText(main, "没有找到相关游戏 -_-") != null);
        // Submitting an empty query drops the keyword but keeps the 街机 tab.
        search.setQuery("", true);
        runUntil(() -> titles(main).equals(asList("街机格斗")));
    }

    @Test
    public void theSortMenuOrdersTheListAndSwitchesItToAGrid() throws Exception {
        MainActivity main = MainScreen.start();
        sort(main, R.id.download_daily);
        runUntil(() -> titles(main).subList(0, 3).equals(asList("街机格斗", "像素跳跳", "星际远征")));
        sort(main, R.id.add_time);
        runUntil(() -> titles(main).get(0).equals("勇者传说"));
        sort(main, R.id.random);
        // The shuffle is not fixed by the test data, so the expected first title is read from the
        // provider, sorted by the same column.
        Cursor shuffled = main.getContentResolver().query(ContentContract.GameTable.uri, new String[] {"name"}, null, null, "sort_random DESC");
        shuffled.moveToFirst();
        runUntil(() -> titles(main).get(0).equals(shuffled.getString(0)));
        sort(main, R.id.grid);
        // The grid lays out its children after the layout manager is swapped; getChildAt(0) below
        // needs at least one.
        runUntil(() -> list(main).getLayoutManager() instanceof GridAutoFitLayoutManager && list(main).getChildCount() > 0);
        assertNotNull(list(main).getChildAt(0).findViewById(R.id.iv_menu));
        // Switching to the grid keeps all eight games.
        assertEquals(8, list(main).getAdapter().getItemCount());
    }

    @Test
    public void aTapOnATabLeavesPullToRefreshOn() throws Exception {
        MainActivity main = MainScreen.start();
        View refresh = main.findViewById(R.id.sr_refresh);
        assertTrue(refresh.isEnabled());
        View tabs = main.findViewById(R.id.tab);
        View tab = (View) Screens.withText(main, "全部").getParent();
        // These are the centre of the tab's cell, in the tab strip's coordinates, which is what
        // dispatchTouchEvent on the strip expects.
        float x = tab.getLeft() + tab.getWidth() / 2f, y = tab.getTop() + tab.getHeight() / 2f;
        // A real DOWN/UP pair rather than performClick, so the touch path through the tab strip
        // runs; refresh must still be enabled afterwards.
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(refresh.isEnabled());
    }

    private static void tab(MainActivity main, String title) {
        ((View) Screens.withText(main, title).getParent()).performClick();
    }

    private static void sort(MainActivity main, int item) {
        main.findViewById(R.id.ab_sort).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        // The item listener is called directly with the menu's own item, so the id must exist in
        // this menu or findItem returns null.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }
}
