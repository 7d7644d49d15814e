package app.sync;

import android.content.Context;
import android.content.Intent;

import com.zalbevo.starfish.sync.SyncService;

import java.util.Date;

import app.common.AppPrefs;

/**
 * Every start method sends SyncService a "sync_type" extra that names the work: "game", "boot" or
 * "cheat".
 */
public abstract class SyncScheduler {

    // Starts a game sync when the last one is more than a day old
    public static void syncIfStale(Context context) {
        long lastSyncTime = AppPrefs.getLastSyncTime(context);
        long now = new Date().getTime();
        long duration = now - lastSyncTime;
        // 3600 * 1000 * 24 = 86,400,000 ms. The comparison is strict, so a sync exactly one day
        // old does not start another.
        long oneDay = 3600L * 1000 * 24;
        if (oneDay < duration) {
            startGameSync(context);
        }
    }

    public static void startGameSync(Context context) {
        Intent service = new Intent(context, SyncService.class);
        service.putExtra("sync_type", "game");
        context.startService(service);
    }

    public static void startBootSync(Context context) {
        Intent service = new Intent(context, SyncService.class);
        service.putExtra("sync_type", "boot");
        context.startService(service);
    }

    public static void startCheatSync(Context context, int gameId) {
        Intent service = new Intent(context, SyncService.class);
        service.putExtra("sync_type", "cheat");
        // Sent as an int extra, so it must be read back as an int.
        service.putExtra("game_id", gameId);
        context.startService(service);
    }

}
