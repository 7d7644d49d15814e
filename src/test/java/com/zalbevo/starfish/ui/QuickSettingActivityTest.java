package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.ui.fragment.FragmentQuickSettingCheat;
import com.zalbevo.starfish.ui.fragment.FragmentQuickSettingStash;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import app.sync.ApiClients;
import okhttp3.ResponseBody;
import retrofit2.Response;
import stubs.server.GameServer;

/** The in-game quick settings over a game run by the stand-in core: BACK, then a tab, then the result the game acts on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickSettingActivityTest {

    private Application app;
    /**
     * Null until play() runs; tearDown only closes a game that was started.
     */
    private ActivityController<EmulatorActivity> game;
    private IEmulator emulator;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        app = RuntimeEnvironment.getApplication();
        AppPrefs.setAgreementPass(app, true);
        // what the library download and the button skin download leave behind
        File stubFiles = new File(System.getProperty("stub.files"));
        File lib = new File(StarfishUtils.getLibDir(app), "libfc.so");
        lib.getParentFile().mkdirs();
        // a link, so that every test loads the one library: a second copy in the JVM would split the core's state
        Files.createSymbolicLink(lib.toPath(), new File(stubFiles, "libs-built/libfc.so").getAbsoluteFile().toPath());
        // Records the FC library as installed at the emulator's own id.
        AppPrefs.setEmuLibVersion(app, "FC", StarfishUtils.getEmulatorId("FC"));
        File buttons = StarfishUtils.getCurrentButtonsDir(app);
        buttons.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(stubFiles, "api/button_asset/0_v6.ps").toPath()))) {
            // Files.copy reads only to the end of the current zip entry. Entry names are used flat
            // in the buttons dir, and a file that already exists there makes the copy throw.
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                Files.copy(zip, new File(buttons, e.getName()).toPath());
            }
        }
    }

    @After
    public void tearDown() {
        if (game != null) {
            game.pause().stop().destroy();
        }
    }

    /** Plays catalogue game 1001 (FC) until the stand-in core has drawn a frame. */
    private void playCatalogueGame() throws Exception {
        // Sync first so the catalogue knows game 1001 and its ROM path.
        ApiClients.syncGames(app);
        File rom = new File(StarfishUtils.getRomPath(app, 1001));
        rom.getParentFile().mkdirs();
        // A ROM file of 4096 zero bytes must exist at that path before the game starts.
        Files.write(rom.toPath(), new byte[4096]);
        play(new Intent(app, EmulatorActivity.class).putExtra("game_id", 1001));
    }

    private void play(Intent intent) throws Exception {
        game = Robolectric.buildActivity(EmulatorActivity.class, intent).setup();
        // Up to 200 settle rounds. An emulator not created yet, or a native library not loaded yet
        // (UnsatisfiedLinkError), both count as not running yet.
        for (int i = 0; i < 200; i++) {
            Screens.settle();
            emulator = EmulatorFactory.getEmulator();
            try {
                if (emulator != null && frame() > 0) {
                    return;
                }
            } catch (UnsatisfiedLinkError notLoadedYet) {
            }
        }
        fail("the game does not run");
    }

    /** The frame count in the stand-in core's state. */
    private int frame() {
        // Reads the int at byte offset 4 of the state, in the platform's byte order. A state
        // shorter than 8 bytes throws IndexOutOfBoundsException.
        return ByteBuffer.wrap(emulator.getState()).order(ByteOrder.nativeOrder()).getInt(4);
    }

    /** BACK in the game: the quick settings open over it, the game pauses. */
    private Activity openQuickSettings() {
        game.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Activity quick = Screens.next();
        // Robolectric does not pause the activity underneath when another starts, so the game is
        // paused by hand, as the system would do.
        game.pause();
        Screens.settle();
        return quick;
    }

    /** The quick settings have finished: the game receives their result. */
    private void returnToGame(Activity quick) {
        assertTrue(quick.isFinishing());
        // Robolectric hands no result back on its own, so the finished screen's result code and
        // intent are delivered to the game here.
        shadowOf(game.get()).receiveResult(new Intent(game.get(), QuickSettingActivity.class),
                shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
        Screens.settle();
    }

    private static void click(View view) {
        assertNotNull(view);
        view.performClick();
        Screens.settle();
    }

    /** Taps the text as a finger would: the nearest clickable view holding it gets the click. */
    private static void tap(Activity activity, String text) {
        View view = Screens.withText(activity, text);
        // Climb to the first clickable ancestor. If there is none, view ends null and click()
        // fails on assertNotNull.
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** Lets time pass (a few seconds at most) for background work, e.g. the io thread or the picture loader. */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        // At most 100 rounds of 50 ms, about 5 s of looper time. The final assert fails the test
        // if the condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Screens.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static View page(Activity quick, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that type.
        for (Fragment fragment : ((FragmentActivity) quick).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void backShowsTheThreeTabs() throws Exception {
        playCatalogueGame();
        String texts = Screens.texts(openQuickSettings());
        // The full text is the failure message, so a wrong order shows what was there.
        assertTrue(texts, texts.startsWith("通用\n金手指\n存档\n"));
    }

    @Test
    public void stashIsSavedListedLoadedAndDeleted() throws Exception {
        playCatalogueGame();
        Activity quick = openQuickSettings();
        tap(quick, "存档");
        RecyclerView list = page(quick, FragmentQuickSettingStash.class).findViewById(R.id.rv_list);
        // Captured before saving, to compare with the state after loading.
        byte[] state = emulator.getState();
        tap(quick, "新建存档");
        // One save brings the count to 2: the list holds one row besides the stashes, and the new
        // stash is at position 0.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        ImageView picture = list.getChildAt(0).findViewById(R.id.iv_icon);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(256, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // Reset changes the state, so a later match can only come from loading the stash.
        emulator.reset();
        assertFalse(Arrays.equals(state, emulator.getState()));
        click(list.getChildAt(0).findViewById(R.id.btn_load));
        // The load reaches the game through the result, and the state applies asynchronously,
        // hence the wait.
        returnToGame(quick);
        waitFor(() -> Arrays.equals(state, emulator.getState()));

        quick = openQuickSettings();
        tap(quick, "存档");
        tap(quick, "删除存档");
        RecyclerView stashes = page(quick, FragmentQuickSettingStash.class).findViewById(R.id.rv_list);
        // Select the only stash, then delete it; one row remains.
        click(stashes.getChildAt(0));
        tap(quick, "删除");
        waitFor(() -> stashes.getAdapter().getItemCount() == 1);
    }

    @Test
    public void romStashesGoBesideTheRomAndSelectAllDeletesThem() throws Exception {
        // A ROM outside the catalogue, played by path and emulator type.
        File rom = new File(Environment.getExternalStorageDirectory(), "Starfish/FC/pixel.nes");
        rom.getParentFile().mkdirs();
        Files.write(rom.toPath(), new byte[4096]);
        play(new Intent(app, EmulatorActivity.class).putExtra("game_path", rom.getPath()).putExtra("game_emulator", "FC"));
        Activity quick = openQuickSettings();
        tap(quick, "存档");
        RecyclerView list = page(quick, FragmentQuickSettingStash.class).findViewById(R.id.rv_list);
        byte[] state = emulator.getState();
        tap(quick, "新建存档");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tap(quick, "新建存档");
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Saving must leave the ROM file itself untouched.
        assertArrayEquals(new byte[4096], Files.readAllBytes(rom.toPath()));
        // Stashes go in "<ROM name without extension>_save" beside the ROM: pixel.nes gives
        // pixel_save.
        File saves = new File(rom.getParentFile(), "pixel_save");
        assertEquals(4, saves.list().length); // two .sav, two .jpg

        emulator.reset();
        click(list.getChildAt(0).findViewById(R.id.btn_load));
        // The result names the stash file to load, which lies in that folder.
        assertTrue(shadowOf(quick).getResultIntent().getStringExtra("stash_path").startsWith(saves.getPath()));
        returnToGame(quick);
        assertArrayEquals(state, emulator.getState());

        quick = openQuickSettings();
        tap(quick, "存档");
        RecyclerView stashes = page(quick, FragmentQuickSettingStash.class).findViewById(R.id.rv_list);
        // On reopening, the page lists both stashes again plus the extra row.
        waitFor(() -> stashes.getAdapter().getItemCount() == 3);
        tap(quick, "删除存档");
        tap(quick, "全选");
        tap(quick, "删除");
        waitFor(() -> stashes.getAdapter().getItemCount() == 1);
        // Select all deletes both the .sav and the .jpg files.
        assertEquals(0, saves.list().length);
    }

    @Test
    public void cheatFromTheServerTogglesInTheCore() throws Exception {
        playCatalogueGame();
        ApiClients.syncCheats(app, 1001); // what the cheat sync stores (run here: Robolectric may deliver its two ordered broadcasts out of turn)
        Activity quick = openQuickSettings();
        tap(quick, "金手指");
        waitFor(() -> Screens.withText(quick, "无限生命") != null);
        // A cheat from the server starts disabled in the core.
        assertFalse(emulator.getCheatEnable("S:0075:09"));
        // The switch sits in the same row as the cheat's name, so it is found through the name's
        // parent. Each click toggles the cheat in the core.
        click(((View) Screens.withText(quick, "无限生命").getParent()).findViewById(R.id.sw_enable));
        assertTrue(emulator.getCheatEnable("S:0075:09"));
        click(((View) Screens.withText(quick, "无限生命").getParent()).findViewById(R.id.sw_enable));
        assertFalse(emulator.getCheatEnable("S:0075:09"));
    }

    @Test
    public void cheatPageShowsAServerErrorAndLeavesNoReceiverBehind() throws Exception {
        playCatalogueGame();
        ApiClients.syncCheats(app, 1001);
        game.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Start the quick settings from the intent the game sent, so the test holds its controller
        // and can destroy it.
        ActivityController<QuickSettingActivity> quick = Robolectric.buildActivity(QuickSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        tap(quick.get(), "金手指");
        // The fragment's Retrofit callback is called directly with a 500 response and no call
        // object.
        for (Fragment fragment : quick.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentQuickSettingCheat) { // the cheat request answered with a server error
                ((FragmentQuickSettingCheat) fragment).onResponse(null, Response.error(500, ResponseBody.create(null, "")));
            }
        }
        Screens.settle();
        assertNotNull(Screens.withText(quick.get(), "和服务器通信出现异常，请稍后再试"));
        // After destroy, no SyncReceiver of the cheat page may stay registered.
        quick.pause().stop().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver() instanceof FragmentQuickSettingCheat.SyncReceiver);
        }
    }

    @Test
    public void cheatsOlderThanAnHourAreFetchedAgain() throws Exception {
        playCatalogueGame();
        // Two rounds. Cheats cached 2 hours ago (7,200,000 ms, over the one-hour limit) must start
        // a cheat sync; cheats just written must not.
        for (long age : new long[] {2 * 3600 * 1000, 0}) {
            ContentValues old = new ContentValues();
            old.put("game", 1001);
            old.put("cheat", "[[\"旧金手指\",\"S:0001:01\"]]");
            old.put("time", System.currentTimeMillis() - age);
            // One cached row per game: the old row goes before the new one is inserted.
            app.getContentResolver().delete(ContentContract.CheatTable.uri, "game=?", new String[] {"1001"});
            app.getContentResolver().insert(ContentContract.CheatTable.uri, old);
            Activity quick = openQuickSettings();
            ((View) Screens.withText(quick, "金手指").getParent()).performClick();
            // Wait up to 100 rounds for the cached cheat to show. The sleep gives background
            // loading real time to run.
            for (int i = 0; i < 100 && Screens.withText(quick, "旧金手指") == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // not yet running the started services
                Thread.sleep(20);
            }
            Intent sync = shadowOf(app).peekNextStartedService();
            // A started service with sync_type "cheat" is expected exactly when the cache is older
            // than an hour.
            assertEquals(age > 0, sync != null && "cheat".equals(sync.getStringExtra("sync_type")));
            // Cleared so that the next round only sees its own service. The game resumes so the
            // next BACK reaches it.
            shadowOf(app).clearStartedServices();
            quick.finish();
            game.resume();
        }
    }

    @Test
    public void screenshotAfterThePermissionIsSavedAndNotified() throws Exception {
        playCatalogueGame();
        Activity quick = openQuickSettings();
        tap(quick, "截图");
        // The screenshot first asks for write permission. Robolectric shows no dialog, so the
        // grant and its result are delivered by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(quick).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        quick.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The game takes the screenshot once the quick settings return.
        returnToGame(quick);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.getNotification(1234) != null);
        File[] shots = StarfishUtils.getScreenshotsDir(app).listFiles();
        // The screenshots dir must hold exactly this one file.
        assertEquals(1, shots.length);
        byte[] png = Files.readAllBytes(shots[0].toPath());
        assertEquals(256, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        Notification shot = notifications.getNotification(1234);
        // Action index 1 deletes the shot; firing it removes notification 1234.
        assertEquals("删除", shot.actions[1].title);
        shot.actions[1].actionIntent.send();
        waitFor(() -> notifications.getNotification(1234) == null);
    }

    @Test
    public void resetAndExitReachTheGame() throws Exception {
        playCatalogueGame();
        Activity quick = openQuickSettings();
        tap(quick, "重置游戏");
        // Result code 2 makes the game reset, after which the frame count is back to 0.
        assertEquals(2, shadowOf(quick).getResultCode());
        returnToGame(quick);
        assertEquals(0, frame());

        Activity again = openQuickSettings();
        tap(again, "退出游戏");
        // Exit ends the process, which shows up as EXIT_CALLED while the game handles the result;
        // the game is finishing by then.
        assertThrows(Screens.EXIT_CALLED, () -> returnToGame(again));
        assertTrue(game.get().isFinishing());
    }
}
