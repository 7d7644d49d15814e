package com.zalbevo.starfish.ui.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.ui.EmulatorActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import app.sync.ApiClients;
import stubs.server.GameServer;

/** MENU in a game on a TV: the settings screen over the stand-in core saves, lists, loads and deletes stashes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class GameSettingActivityTest {

    private ActivityController<EmulatorActivity> game;

    @After
    public void tearDown() {
        // This takes the game through the rest of its lifecycle; game is only assigned partway
        // through the test.
        game.pause().stop().destroy();
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 100 rounds of 50 ms main-looper time, about 5 s; the assert below fails the test
        // if it is still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Screens.settle();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** MENU in the game opens the settings screen over it, the game pauses. */
    private Activity openSettings() {
        // Only the key-up is sent, straight to the activity's handler.
        game.get().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Activity settings = Screens.next();
        assertTrue(settings instanceof GameSettingActivity);
        // Robolectric does not pause the game when another activity starts, so the test does it.
        game.pause();
        Screens.settle();
        return settings;
    }

    /** The screen has finished: the game receives its result. */
    private void returnToGame(Activity settings) {
        assertTrue(settings.isFinishing());
        // The result is handed back by hand with the settings screen's code and data, because the
        // test framework does not deliver it.
        shadowOf(game.get()).receiveResult(new Intent(game.get(), GameSettingActivity.class),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Screens.settle();
    }

    /** The settings screen showing the stash list. */
    private Activity openStashList() {
        Activity settings = openSettings();
        waitFor(() -> Screens.withText(settings, "读取进度") != null);
        Screens.withText(settings, "读取进度").performClick();
        waitFor(() -> Screens.withText(settings, "存档1") != null);
        return settings;
    }

    private static int stashes(Context app) {
        try (Cursor c = app.getContentResolver().query(ContentContract.StashTable.uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The first stash card of the list shown. */
    private static View stash(Activity settings) {
        // The first child of rv_list wraps the card; the card is its first child.
        return ((ViewGroup) ((ViewGroup) settings.findViewById(R.id.rv_list)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void savesListsLoadsAndDeletesStashes() throws Exception {
        GameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.setAgreementPass(app, true);
        // TV mode must be set before the game activity is built.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // what the core library, button skin and game downloads leave behind
        File stubFiles = new File(System.getProperty("stub.files"));
        File lib = new File(StarfishUtils.getLibDir(app), "libfc.so");
        lib.getParentFile().mkdirs();
        Files.copy(new File(stubFiles, "libs-built/libfc.so").toPath(), lib.toPath());
        AppPrefs.setEmuLibVersion(app, "FC", StarfishUtils.getEmulatorId("FC"));
        File buttons = StarfishUtils.getCurrentButtonsDir(app);
        buttons.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(stubFiles, "api/button_asset/0_v6.ps").toPath()))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // Entries are copied flat under their own names; Files.copy throws if the file
                // already exists, so the directory must start empty.
                Files.copy(zip, new File(buttons, e.getName()).toPath());
            }
        }
        ApiClients.syncGames(app);
        File rom = new File(StarfishUtils.getRomPath(app, 1001));
        rom.getParentFile().mkdirs();
        // The ROM path for game 1001 must exist before the game starts; its content is 4096 zero
        // bytes.
        Files.write(rom.toPath(), new byte[4096]);
        game = Robolectric.buildActivity(EmulatorActivity.class, new Intent(app, EmulatorActivity.class).putExtra("game_id", 1001)).setup();
        // The emulator appears after setup returns, so the factory is polled.
        waitFor(() -> EmulatorFactory.getEmulator() != null);
        IEmulator emulator = EmulatorFactory.getEmulator();

        Activity settings = openSettings();
        // With no stash the load entry is absent, and the menu is exactly these four entries in
        // this order.
        waitFor(() -> Screens.withText(settings, "读取进度") == null); // none without stashes
        assertEquals("保存进度\n重新开始\n退出游戏\n返回游戏\n", Screens.texts(settings));
        // The state is captured before saving, and the loaded stash must restore exactly these
        // bytes.
        byte[] state = emulator.getState();
        Screens.withText(settings, "保存进度").performClick();
        returnToGame(settings);
        // The stash row is written after the screen returns, not at the click, so it is polled.
        waitFor(() -> stashes(app) == 1);

        // Resumed first, because openSettings pauses the game again.
        game.resume();
        Activity again = openStashList();
        emulator.reset();
        // After the reset the state differs, so equality at the end proves the load.
        assertFalse(Arrays.equals(state, emulator.getState()));
        stash(again).performClick();
        // A card click finishes the screen with result code 5, which returnToGame passes to the
        // game.
        assertEquals(5, shadowOf(again).getResultCode());
        returnToGame(again);
        waitFor(() -> Arrays.equals(state, emulator.getState()));

        game.resume();
        Activity third = openStashList();
        stash(third).requestFocus();
        // MENU on the focused card opens an action screen for that stash.
        third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Peeked rather than taken, so Screens.next can still open it; it is kept as the request
        // that the result below answers.
        Intent ask = shadowOf(third).peekNextStartedActivity();
        Activity actions = Screens.next();
        Screens.withText(actions, "删除存档").performClick();
        // Only the result code carries the choice; no data is sent back.
        shadowOf(third).receiveResult(ask, shadowOf(actions).getResultCode(), null);
        waitFor(() -> stashes(app) == 0);
    }
}
