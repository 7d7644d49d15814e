/*
 * Runs background sync jobs picked by the "sync_type" extra of each intent, one intent at a time
 * on the IntentService worker thread. The network work is done by ApiClients. Game sync reports
 * its state through EventBus SyncStateEvent posts, cheat sync through an ordered "action_sync"
 * broadcast, and boot sync reports nothing.
 */
package com.zalbevo.starfish.sync;

import android.app.IntentService;
import android.content.Intent;

import app.sync.ApiClients;

import event.SyncStateEvent;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SyncService extends IntentService {

    /**
     * The name passed to super becomes the name of the worker thread.
     */
    public SyncService() {
        super("sync");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A type that matches none of the three cases does no work, so the intent is dropped.
        String type = intent.getStringExtra("sync_type");
        switch (type) {
            case "boot": {
                syncBoot();
                break;
            }
            case "game":
                syncGame();
                break;
            case "cheat":
                // A missing game_id extra yields -1, which is passed to syncCheats unchanged.
                int gameId = intent.getIntExtra("game_id", -1);
                syncCheat(gameId);
                break;
        }
    }

    private void syncGame() {

        try {

            // True is posted before the request and false after it; any exception instead ends
            // with the two-flag event whose second flag is true.
            EventBus.getDefault().post(new SyncStateEvent(true));

            ApiClients.syncGames(getApplicationContext());

            EventBus.getDefault().post(new SyncStateEvent(false));

        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new SyncStateEvent(false, true));
        }
    }

    private void syncCheat(int gameId) {

        try {

            // Receivers get syncing=true first, then syncing=false with the hasCheat result, or
            // error=true if the call throws.
            sendSyncBroadcast(true, false, false);

            boolean hasCheat = ApiClients.syncCheats(getApplicationContext(), gameId);

            sendSyncBroadcast(false, false, hasCheat);

        } catch (Exception e) {
            e.printStackTrace();
            sendSyncBroadcast(false, true, false);
        }
    }

    private void syncBoot() {
        // Only IOException is caught here, so other exceptions propagate out of onHandleIntent.
        try {
            ApiClients.syncBoot(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendSyncBroadcast(boolean syncing, boolean error, boolean hasCheat) {
        Intent intent = new Intent("action_sync");
        intent.putExtra("action_arg_syncing", syncing);
        intent.putExtra("action_arg_error", error);
        intent.putExtra("action_has_cheat", hasCheat);
        sendOrderedBroadcast(intent, null);
    }
}
