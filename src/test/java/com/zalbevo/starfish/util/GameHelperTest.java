package com.zalbevo.starfish.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.ui.ButtonAssetDownloadActivity;
import com.zalbevo.starfish.ui.EmulatorActivity;
import com.zalbevo.starfish.ui.EmulatorDownloadActivity;
import com.zalbevo.starfish.ui.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.AppPrefs;
import app.sync.SyncScheduler;
import stubs.server.GameServer;

/**
 * Launch paths: a local ROM, shortcut intents and home-screen shortcuts, each behind the downloads
 * it needs first.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GameServer.start();
        AppPrefs.setAgreementPass(app, true);
    }

    /** The started activity, once the app has started one (downloads run on their own threads). */
    private Intent started() {
        // At most 50 settle rounds; null means nothing started, and callers then fail on
        // getComponent.
        for (int i = 0; i < 50; i++) {
            Screens.settle();
            Intent intent = shadowOf(app).peekNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void localFcRomFetchesCoreThenButtonsThenOpensEmulator() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The file is never created; only its path is passed along.
        String rom = new File(app.getFilesDir(), "mario.nes").getAbsolutePath();
        GameHelper.launchGameByPath(from, "FC", rom);
        assertEquals(EmulatorDownloadActivity.class.getName(), started().getComponent().getClassName());
        // Opening the download screen lets its download run, which leads to the next start.
        Screens.next();
        assertEquals(ButtonAssetDownloadActivity.class.getName(), started().getComponent().getClassName());
        Screens.next();
        Intent emulator = started();
        assertEquals(EmulatorActivity.class.getName(), emulator.getComponent().getClassName());
        // The emulator receives the path and core name as extras.
        assertEquals(rom, emulator.getStringExtra("game_path"));
        assertEquals("FC", emulator.getStringExtra("game_emulator"));
    }

    @Test
    public void pspShortcutFetchesCoreThenOpensPspEmulatorWithItsPath() {
        String iso = new File(app.getFilesDir(), "game.iso").getAbsolutePath();
        Intent shortcut = new Intent(app, MainActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra("game_path", iso).putExtra("game_emulator", "PSP");
        Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        assertEquals(EmulatorDownloadActivity.class.getName(), started().getComponent().getClassName());
        Screens.next();
        // Its result is not used; the call only waits for the PSP screen's start.
        started();
        assertEquals("PSP: " + iso + "\n", Screens.texts(Screens.next()));
    }

    @Test
    public void catalogueGameShortcutEndsInLicenceToast() {
        // Synced first, so game 1001 exists in the catalogue.
        SyncScheduler.startGameSync(app);
        Screens.settle();
        Intent shortcut = new Intent(app, MainActivity.class).setAction(Intent.ACTION_VIEW).putExtra("game_id", 1001);
        Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        Screens.settle();
        assertEquals("当前是破解版，请使用原版海星模拟器", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void catalogueGameSentToTheHomeScreenGetsItsShortcutWhileMemoryIsCollected() throws Exception {
        SyncScheduler.startGameSync(app);
        Screens.settle();
        GameHelper.sendGameToDesktop(app, 1001);
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // Up to 200 rounds of 20 ms looper time plus 10 ms of real sleep, because the icon loads
        // on another thread.
        for (int i = 0; i < 200 && pinned.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (i % 5 == 0) {
                // Collecting memory every fifth round checks that the shortcut is still pinned if
                // the icon load's objects are collected partway through.
                System.gc(); // while the icon loads
            }
            Thread.sleep(10);
            pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        }
        assertFalse(pinned.isEmpty());
        assertEquals(1001, pinned.get(0).getIntent().getIntExtra("game_id", -1));
    }
}
