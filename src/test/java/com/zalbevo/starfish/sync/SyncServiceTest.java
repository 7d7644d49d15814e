package com.zalbevo.starfish.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import app.common.AppPrefs;
import app.sync.SyncScheduler;

import com.zalbevo.starfish.provide.ContentContract;

import event.LaunchEvent;
import event.SyncStateEvent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.GameServer;

/**
 * Runs SyncService against the local GameServer, then checks the provider, the SyncStateEvents and
 * the broadcasts it leaves behind.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so events can be added from the posting thread while the test reads
     * the list.
     */
    private final List<SyncStateEvent> states = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onSyncState(SyncStateEvent event) {
        states.add(event);
    }

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance"); // screens of earlier tests stay subscribed
        bus.setAccessible(true);
        // With the static instance nulled, the next getDefault() builds a new bus, and only this
        // test is subscribed to it.
        bus.set(null, null);
        GameServer.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Sticky events such as LaunchEvent would otherwise still be there for the next test.
        EventBus.getDefault().removeAllStickyEvents();
        AppPrefs.setAccountType(context, null); // AppPrefs keeps the type in a static field across tests
    }

    /** Starts the service the app asked for, waits for its worker to end, then delivers what it sent to the main thread. */
    private void runStartedService() throws InterruptedException {
        // Robolectric records startService without running it, so the service is built by hand
        // from the intent the scheduler sent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SyncService service = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1).get();
        // Waits at most 500 × 20 ms, about 10 s, for stopSelf. A service that never stops falls
        // through, and the asserts then fail.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        // Runs whatever the worker posted to the main looper before the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameSyncFillsTheProviderWithTheCatalogue() throws Exception {
        SyncScheduler.startGameSync(context);
        runStartedService();

        Cursor c = context.getContentResolver().query(ContentContract.GameTable.uri, new String[]{"game_id", "name"}, null, null, "game_id");
        // The catalogue GameServer serves holds 8 games; sorted by game_id, the first is 1001.
        assertEquals(8, c.getCount());
        c.moveToFirst();
        assertEquals(1001, c.getInt(0));
        assertEquals("像素跳跳", c.getString(1));
        assertFalse(states.get(states.size() - 1).isSyncing());
        assertFalse(states.get(states.size() - 1).hasError());
    }

    @Test
    public void gameSyncWithTheServerDownEndsInTheErrorEvent() throws Exception {
        // Stopped before the sync starts so its request fails. The finally restarts it, so the
        // server is up for later tests even if the sync throws.
        GameServer.stop();
        try {
            SyncScheduler.startGameSync(context);
            runStartedService();
        } finally {
            GameServer.start();
        }
        // The first event marks the start of the sync; the last one marks its end with the error
        // set.
        assertTrue(states.get(0).isSyncing());
        assertFalse(states.get(states.size() - 1).isSyncing());
        assertTrue(states.get(states.size() - 1).hasError());
    }

    @Test
    public void cheatSyncStoresTheCheatsAndAnswersWithTheBroadcast() throws Exception {
        SyncScheduler.startCheatSync(context, 1001);
        runStartedService();

        Cursor c = context.getContentResolver().query(ContentContract.CheatTable.uri, new String[]{"cheat"}, "game=?", new String[]{"1001"}, null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0).contains("无限生命"));
        // The cheat sync also answers with a broadcast; the last one sent carries the final state.
        List<Intent> answers = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = answers.get(answers.size() - 1);
        assertEquals("action_sync", last.getAction());
        // Each default is the opposite of the expected value, so a missing extra fails the assert.
        assertFalse(last.getBooleanExtra("action_arg_syncing", true));
        assertFalse(last.getBooleanExtra("action_arg_error", true));
        assertTrue(last.getBooleanExtra("action_has_cheat", false));
    }

    @Test
    public void bootSyncStoresTheAccountAndPostsTheUpgrade() throws Exception {
        AppPrefs.setAccountType(context, "VIP1"); // a VIP time that the server no longer grants
        SyncScheduler.startBootSync(context);
        runStartedService();

        // Read from the preferences file rather than through AppPrefs, which keeps a static copy,
        // so this shows the value was actually written.
        assertEquals("NORMAL", context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("account_type", null));
        assertEquals("2030-12-31", new SimpleDateFormat("yyyy-MM-dd").format(AppPrefs.getAccountTimeLimit(context)));
        // Sticky, so it can still be read after the service has ended; tearDown removes it.
        LaunchEvent upgrade = EventBus.getDefault().getStickyEvent(LaunchEvent.class);
        assertEquals("http://static.emuhub.example/api/upgrade/starfish-282.apk", upgrade.version);
        assertFalse(upgrade.forceUpdate);
    }
}
