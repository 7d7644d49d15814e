package com.zalbevo.starfish.ui.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ImageCardView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadProperties;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.gamepad.kepmap.Entry;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.ui.fragment.FragmentKeyMapEditor;
import com.zalbevo.starfish.ui.widget.keymapeditor.KeymapButtonView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import app.sync.ApiClients;
import event.SyncStateEvent;
import keymap.KeyMapStore;
import stubs.server.GameServer;

/** The TV launcher: the browse screen over the synced catalogue, its cards and its 设置 page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MainActivityTest {

    private Application app;
    private ActivityController<MainActivity> tv;
    private BrowseSupportFragment browse;

    @Before
    public void setUp() {
        GameServer.start();
        app = RuntimeEnvironment.getApplication();
        AppPrefs.setAgreementPass(app, true);
        // onCreate runs again now that the agreement is set, as it would on a restart.
        app.onCreate(); // the restart after 同意
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** Launches the TV MainActivity, which syncs the catalogue into the 全部 row and offers the server's update. */
    private void launch() {
        // Reset, so the dialog found below belongs to this launch and not an earlier one.
        ShadowDialog.reset();
        tv = Robolectric.buildActivity(MainActivity.class).setup();
        browse = (BrowseSupportFragment) tv.get().getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Both must hold before going on; the cards and the update dialog arrive in no fixed
        // order.
        waitFor(() -> cards().length == 8 && ShadowDialog.getLatestDialog() != null);
        assertEquals("版本更新", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // Dismissed, so no dialog sits over the screen for the keys and clicks that follow.
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Screens.settle();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The card views of the grid shown. */
    private View[] cards() {
        ViewGroup grid = tv.get().findViewById(R.id.browse_grid);
        // A page without the grid, such as 设置, counts as zero cards.
        View[] cards = new View[grid == null ? 0 : grid.getChildCount()];
        for (int i = 0; i < cards.length; i++) {
            // Each grid child wraps its card as its first child.
            cards[i] = ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
        }
        return cards;
    }

    private View card(String name) {
        // The title's grandparent is the card; focus sends later key events to it.
        View card = (View) Screens.withText(tv.get(), name).getParent().getParent();
        card.requestFocus();
        return card;
    }

    private int downloadState(int gameId) {
        try (Cursor c = app.getContentResolver().query(ContentContract.GameTable.uri, new String[] {"download_state"},
                "game_id=?", new String[] {String.valueOf(gameId)}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void setDownloaded(int gameId) {
        ContentValues values = new ContentValues();
        // 2 is the value that the 我的 row and the downloaded badge take as downloaded.
        values.put("download_state", 2);
        app.getContentResolver().update(ContentContract.GameTable.uri, values, "game_id=?", new String[] {String.valueOf(gameId)});
    }

    @Test
    public void rowsShowTheSyncedGamesByType() {
        launch();
        String texts = Screens.texts(tv.get());
        // The row headers must appear in this order, with 我的 first.
        assertTrue(texts, texts.contains("\n我的\n全部\nFC\n街机\n"));
        browse.setSelectedPosition(4); // 街机: ARCADE and FBA games
        waitFor(() -> cards().length == 1);
        assertNotNull(Screens.withText(tv.get(), "街机格斗"));
        browse.setSelectedPosition(0); // 我的: downloaded games only
        // 我的 is empty because nothing has been downloaded in this test.
        waitFor(() -> cards().length == 0);
    }

    @Test
    public void syncProgressAndFailure() {
        launch();
        EventBus.getDefault().post(new SyncStateEvent(true));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ViewGroup root = (ViewGroup) tv.get().getWindow().getDecorView();
        // The progress bar is looked for as the decor view's last child, so it must be added on
        // top of the content.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ProgressBar);
        EventBus.getDefault().post(new SyncStateEvent(false, true));
        // No idling here, so the failure event must remove the bar and show the toast right away.
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof ProgressBar);
        assertEquals("同步数据失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /** Presses and releases the keys in order, as a remote or pad would, and answers the dialog this asks. */
    private String confirm(int... keys) {
        for (int key : keys) {
            // All downs go before all ups, so START and SELECT are held together as a chord.
            tv.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        for (int key : keys) {
            tv.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        Screens.settle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of whichever dialog the keys opened is pressed; its title says which
        // dialog it was.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void backOrStartSelectExitsAndMenuSwitchesToPhoneMode() {
        launch();
        assertEquals("退出", confirm(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_SELECT));
        assertTrue(tv.get().isFinishing());
        // Relaunched each time, because the confirmed exit finishes the activity.
        launch();
        assertEquals("退出", confirm(KeyEvent.KEYCODE_BACK));
        assertTrue(tv.get().isFinishing());
        launch();
        assertEquals("进入手机模式", confirm(KeyEvent.KEYCODE_MENU));
        assertEquals("phone", AppPrefs.getForceMode(app));
        // Phone mode starts the phone MainActivity, a different class from this TV one.
        assertEquals(com.zalbevo.starfish.ui.MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardDownloadsOrLaunchesByIdBehindTheLicence() {
        // The download service is bound in whichever process mode the library is set to, so a card
        // click has a service to start the download on.
        Class<? extends Service> service = FileDownloadProperties.getImpl().processNonSeparate
                ? FileDownloadService.SharedMainProcessService.class : FileDownloadService.SeparateProcessService.class;
        Intent bind = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), Robolectric.buildService(service, bind).create().get().onBind(bind));
        launch();
        card("像素跳跳").performClick();
        // 1 means the click has started the download of 1001.
        waitFor(() -> downloadState(1001) == 1);

        setDownloaded(1002);
        // The card is rebuilt after the provider update, so the badge is polled.
        waitFor(() -> ((ImageCardView) card("魔法森林")).getBadgeImage() != null); // the downloaded mark
        card("魔法森林").performClick();
        waitFor(() -> "当前是破解版，请使用原版海星模拟器".equals(ShadowToast.getTextOfLatestToast()));
        // A downloaded catalogue game shows the licence toast and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuOnMyCardResetsItsDownload() throws Exception {
        // Synced before launch, so setDownloaded has a row to update.
        ApiClients.syncGames(app);
        setDownloaded(1001);
        launch();
        card("像素跳跳").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // MENU on a card outside 我的 starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity()); // only on 我的

        browse.setSelectedPosition(0);
        waitFor(() -> cards().length == 1);
        card("像素跳跳").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // This is kept as the request that the actions result answers.
        Intent ask = shadowOf(app).peekNextStartedActivity();
        ActionsActivity actions = (ActionsActivity) Screens.next();
        assertEquals("删除游戏\n取消\n", Screens.texts(actions));
        Screens.withText(actions, "删除游戏").performClick();
        shadowOf(tv.get()).receiveResult(ask, shadowOf(actions).getResultCode(), null);
        // Deleting resets the download state to 0, and the card then leaves 我的.
        waitFor(() -> downloadState(1001) == 0);
        waitFor(() -> cards().length == 0);
    }

    @Test
    public void settingsPageMapsAKey() throws Exception {
        // Entries are copied by name and Files.copy throws on an existing file, so the directory
        // must not already hold them.
        File buttons = StarfishUtils.getCurrentButtonsDir(app); // what the button skin download leaves
        buttons.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(System.getProperty("stub.files"), "api/button_asset/0_v6.ps").toPath()))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                Files.copy(zip, new File(buttons, e.getName()).toPath());
            }
        }
        launch();
        // The last entry of the browse adapter is the 设置 page.
        browse.setSelectedPosition(browse.getAdapter().size() - 1); // 设置
        waitFor(() -> tv.get().findViewById(R.id.padLayout) != null
                && ((ViewGroup) tv.get().findViewById(R.id.padLayout)).getChildAt(0) instanceof KeymapButtonView);
        View button = ((ViewGroup) tv.get().findViewById(R.id.padLayout)).getChildAt(0);
        button.requestFocus();
        // CENTER starts editing the focused button, then X is the key given to it.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_X}) {
            button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The mapping is read back only after pause, through a fresh store, so it must have been
        // saved by then.
        tv.pause();
        KeyMapStore store = new KeyMapStore();
        store.start(app, "FC");
        assertEquals(button.getTag(), store.getMapping(Entry.Companion.keyboardEntry(KeyEvent.KEYCODE_X)));
    }

    @Test
    public void updateAnsweredWhileAwayIsOfferedOnReturn() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance"); // a bus without the earlier tests' activities
        bus.setAccessible(true);
        bus.set(null, null);
        launch();
        tv.pause().stop();
        // The boot sync runs while the activity is stopped; the dialog must appear on restart, and
        // the reset makes sure any dialog found came from that return.
        ApiClients.syncBoot(app);
        ShadowDialog.reset();
        tv.restart().resume();
        assertEquals("版本更新", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void keyMapEditorGoesWithTheSettingsPage() {
        launch();
        browse.setSelectedPosition(browse.getAdapter().size() - 1); // 设置
        waitFor(() -> tv.get().findViewById(R.id.padLayout) != null);
        // Leaving 设置 must remove the editor fragment from the child manager, not just its views.
        browse.setSelectedPosition(1);
        waitFor(() -> tv.get().findViewById(R.id.padLayout) == null);
        for (Fragment fragment : browse.getChildFragmentManager().getFragments()) {
            assertFalse(fragment instanceof FragmentKeyMapEditor);
        }
    }
}
