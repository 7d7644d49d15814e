package com.zalbevo.starfish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.zalbevo.starfish.download.DownloadManager2;
import com.zalbevo.starfish.provide.ContentContract.GameDownloadTable;
import com.zalbevo.starfish.provide.ContentContract.GameTable;
import com.zalbevo.starfish.ui.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.common.AppPrefs;
import app.sync.SyncScheduler;
import pager.TabPagerAdapter;
import stubs.server.GameServer;

/** The agreed app (as after "同意" and the restart it asks for) with the stand-in server, for the main screen tests. */
public final class MainScreen {

    /** The app restarted after the agreement: Starfish.onCreate again (FileDownloader set up), no state of earlier tests. */
    public static Application agreedApp() throws Exception {
        GameServer.start();
        // 1 << 20 is 1048576 blocks as total, free and available, so size checks before a download
        // pass.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // free space for FileDownloader
        // Sticky events live in the process-wide default bus and would be delivered to the
        // subscribers of this test.
        EventBus.getDefault().removeAllStickyEvents();
        Application app = RuntimeEnvironment.getApplication();
        // Set before onCreate so that start takes the agreed path.
        AppPrefs.setAgreementPass(app, true);
        // Runs onCreate a second time on the same Application, in place of the new process the app
        // would restart into.
        app.onCreate();
        // what a new process would not have: the download service of earlier tests, their DownloadManager2, and
        // FileDownloader's callbacks waiting for a main looper message that the looper reset between tests dropped
        FileDownloader.getImpl().unBindService();
        // Clears the static singleton so getInstance builds a fresh manager for this app.
        field(DownloadManager2.class, "instance").set(null, null);
        // These private field names belong to FileDownloader. If they are renamed there, this
        // throws NoSuchFieldException.
        for (String queue : new String[] {"waitingQueue", "disposingList"}) {
            ((Collection<?>) field(FileDownloadMessageStation.class, queue).get(FileDownloadMessageStation.getImpl())).clear();
        }
        return app;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // Reflection on private fields is allowed, because the security manager in Screens permits
        // every permission check.
        field.setAccessible(true);
        return field;
    }

    /** MainActivity of the agreed app, once the catalogue sync has filled the "全部" list. */
    public static MainActivity start() throws Exception {
        agreedApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list stays empty until the catalogue sync has filled it.
        runUntil(() -> !titles(main).isEmpty());
        return main;
    }

    /** Runs the app (main looper with its clock, services, background work) until the condition holds; fails after 30 s. */
    public static void runUntil(BooleanSupplier done) {
        // The 30000 ms limit is wall-clock time. Separately, each pass moves the looper's clock 50
        // ms, so delayed messages fire without real waiting.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Screens.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The shown game list: the current page's on the find screen, else the one on screen. */
    public static RecyclerView list(android.app.Activity activity) {
        ViewPager pager = activity.findViewById(R.id.view_paper);
        // The pager is used only while shown. Otherwise the first shown RecyclerView in the window
        // is used.
        if (pager != null && pager.isShown()) {
            View page = ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            // getView is null until the page's fragment has created its view.
            return page == null ? null : page.findViewById(R.id.rvList);
        }
        return find(activity.getWindow().getDecorView());
    }

    private static RecyclerView find(View view) {
        // Depth-first, so the first shown RecyclerView in layout order wins.
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The game names the shown list shows, top down. */
    public static List<String> titles(android.app.Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(activity);
        // Only attached children are read, so rows scrolled out of view are not included.
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            // Children without tv_name are skipped.
            if (name != null) {
                titles.add(name.getText().toString());
            }
        }
        return titles;
    }

    /** Taps the row of the game shown with that name. */
    public static void tapRow(android.app.Activity activity, String name) {
        ((View) Screens.withText(activity, name).getParent().getParent()).performClick();
    }

    /** The agreed app with the stand-in's catalogue synced. */
    public static Application synced() throws Exception {
        Application app = agreedApp();
        SyncScheduler.startGameSync(app);
        // Game 1008 having download_state 0 shows the synced catalogue is in the table. Before
        // that the query gives -1.
        runUntil(() -> downloadState(app, 1008) == 0);
        return app;
    }

    /** The segment list the stand-in serves for game 1001. */
    public static String segmentList() throws Exception {
        // The file under the directory named by the stub.files system property.
        return new String(Files.readAllBytes(new File(System.getProperty("stub.files"), "api/roms/1001.json").toPath()), "UTF-8");
    }

    /** A download the app left unfinished: download_state 1 with its segment list kept (tokens 0: nothing fetched yet). */
    public static void interrupted(Application app, int gameId, String segs) {
        ContentValues download = new ContentValues();
        download.put("game", gameId);
        download.put("segs", segs);
        // The download row goes in first, then the game's state is set to 1, as the app leaves
        // them mid-download.
        app.getContentResolver().insert(GameDownloadTable.uri, download);
        ContentValues state = new ContentValues();
        state.put("download_state", 1);
        app.getContentResolver().update(GameTable.uri, state, "game_id=?", new String[] {String.valueOf(gameId)});
    }

    /** The game's download_state (-1: no such game). */
    public static int downloadState(Application app, int gameId) {
        try (Cursor c = app.getContentResolver().query(GameTable.uri, new String[] {"download_state"}, "game_id=?", new String[] {String.valueOf(gameId)}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** The segment list kept for the game's download, or null. */
    public static String segments(Application app, int gameId) {
        try (Cursor c = app.getContentResolver().query(GameDownloadTable.uri, new String[] {"segs"}, "game=?", new String[] {String.valueOf(gameId)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private MainScreen() {
    }
}
