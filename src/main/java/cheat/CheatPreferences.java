package cheat;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.common.StarfishUtils;

import java.io.File;

/**
 * N64 cheats: the cheat database that comes with the N64 assets (table cheats: crc, name, desc,
 * _index, cheat) and, per game, the preferences holding which cheats are on (keys "Cheat" + index).
 */
public class CheatPreferences {
    private static SQLiteDatabase database;

    /**
     * The database is opened read-only on first use and reused after that, and it is reopened if
     * it was closed. Synchronized so that two threads never open it at the same time.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            File assets = new File(StarfishUtils.getEmulatorFile(context, "N64"), "assets");
            database = SQLiteDatabase.openDatabase(new File(assets, "cheats.db").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
        }
        return database;
    }

    // a downloaded N64 game (rom.zip) is unzipped beside itself and the zip deleted: its ROM is rom.z64
    public static String getCheatPath(String romPath) {
        return romPath.endsWith(".zip") ? romPath.substring(0, romPath.length() - 4) + ".z64" : romPath;
    }

    public static SharedPreferences forGameId(Context context, int gameId) {
        return context.getSharedPreferences("cheat_game_" + gameId, Context.MODE_PRIVATE);
    }

    /**
     * The file is keyed by the hex hash of the path, so two paths with equal hashes share one
     * preferences file.
     */
    public static SharedPreferences forGamePath(Context context, String gamePath) {
        return context.getSharedPreferences("cheat_path_" + Integer.toHexString(gamePath.hashCode()),
                Context.MODE_PRIVATE);
    }

    /**
     * This clears only the per-id file; preferences keyed by path are left untouched.
     */
    public static void clearCheats(Context context, int gameId) {
        forGameId(context, gameId).edit().clear().commit();
    }
}
