/*
 * Creates and migrates the app's SQLite database at schema version 7 through SQLiteOpenHelper.
 * onCreate builds five tables at their current shape: game, stash rows that reference a game, one
 * cheat entry per game, one download-segments entry per game, and super_button rows keyed by
 * emulator and game. onUpgrade runs its steps cumulatively by old version, so a version-2 database
 * runs every block from the version-3 step on, while version 1 or older is dropped and rebuilt.
 * onOpen enables foreign-key enforcement after any upgrade has finished.
 */
package com.zalbevo.starfish.provide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Raising this number makes SQLiteOpenHelper call onUpgrade, so each schema change needs a
        // matching block there as well as the new shape in onCreate.
        super(context, "starfish.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT IGNORE on the key means inserting an existing game_id silently keeps the old
        // row instead of failing or replacing it.
        db.execSQL("CREATE TABLE game (game_id INTEGER PRIMARY KEY ON CONFLICT IGNORE," +
                "name TEXT NOT NULL," +
                "icon TEXT NOT NULL," +
                "size INTEGER NOT NULL," +
                "good INTEGER NOT NULL," +
                "lang TEXT NOT NULL," +
                "image TEXT NOT NULL," +
                "download INTEGER NOT NULL," +
                "download_daily INTEGER DEFAULT 0," +
                "sort_random INTEGER DEFAULT 0," +
                "emulator TEXT NOT NULL," +
                "download_state INTEGER DEFAULT 0," +
                "category TEXT NOT NULL)");

        // The game column must match an existing game_id once onOpen has enabled foreign keys.
        db.execSQL("CREATE TABLE stash (stash_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "game INTEGER NOT NULL," +
                "stash TEXT NOT NULL," +
                "shot TEXT NOT NULL," +
                "time INTEGER NOT NULL," +
                "stash_size INTEGER NOT NULL," +
                "FOREIGN KEY(game) REFERENCES game(game_id))");

        // game is the primary key, so each game has at most one cheat row.
        db.execSQL("CREATE TABLE cheat (game INTEGER PRIMARY KEY," +
                "cheat TEXT NOT NULL," +
                "time INTEGER NOT NULL)");

        db.execSQL("CREATE TABLE game_download (game INTEGER PRIMARY KEY," +
                "segs TEXT NOT NULL)");

        // game defaults to -1 when not supplied, and the composite key allows one row per emulator
        // and game pair.
        db.execSQL("CREATE TABLE super_button (" +
                "game INTEGER DEFAULT" + String.valueOf(-1) + "," +
                "emulator TEXT NOT NULL," +
                "super_buttons TEXT NOT NULL," +
                "PRIMARY KEY(emulator, game))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Data in all tables is lost here; the return skips the later steps because onCreate
        // already builds the version-7 schema.
        if (oldVersion <= 1) {
            db.execSQL("DROP TABLE game");
            for (String table : new String[]{"stash", "cheat", "game_download", "super_button"}) db.execSQL("DROP TABLE IF EXISTS " + table);
            onCreate(db);
            return;
        }
        // The blocks are separate ifs, not else-ifs, so an older database passes through each
        // later step in order.
        if (oldVersion <= 3) {
            db.execSQL("CREATE TABLE cheat (game INTEGER PRIMARY KEY," +
                    "cheat TEXT NOT NULL," +
                    "time INTEGER NOT NULL)");
        }
        if (oldVersion <= 4) {
            db.execSQL("CREATE TABLE game_download (game INTEGER PRIMARY KEY," +
                    "segs TEXT NOT NULL)");
            // The script is split on ';' and each piece is run separately because execSQL runs one
            // statement at a time. The rebuilt game table has no download_daily or sort_random
            // column, and the version-6 step below adds both, so the steps must stay in this
            // order.
            for (String sql : ("PRAGMA foreign_keys=off;" +
                    "\nCREATE TABLE game_backup(" +
                    "game_id INTEGER PRIMARY KEY ON CONFLICT IGNORE," +
                    "name TEXT NOT NULL," +
                    "icon TEXT NOT NULL," +
                    "size INTEGER NOT NULL," +
                    "good INTEGER NOT NULL," +
                    "lang TEXT NOT NULL," +
                    "image TEXT NOT NULL," +
                    "download INTEGER NOT NULL," +
                    "emulator TEXT NOT NULL," +
                    "download_state INTEGER DEFAULT 0," +
                    "category TEXT NOT NULL);" +
                    "\nINSERT INTO game_backup(" +
                    "game_id," +
                    "name," +
                    "icon," +
                    "size," +
                    "good," +
                    "lang," +
                    "image," +
                    "download," +
                    "emulator," +
                    "download_state," +
                    "category" +
                    ") SELECT" +
                    " game_id," +
                    "name," +
                    "icon," +
                    "size," +
                    "good," +
                    "lang," +
                    "image," +
                    "download," +
                    "emulator," +
                    "download_state," +
                    "category" +
                    " FROM game;" +
                    "\nDROP TABLE game;" +
                    "\nALTER TABLE game_backup RENAME TO game;" +
                    "\nPRAGMA foreign_keys=off;").split(";")) db.execSQL(sql); // onUpgrade already runs in a transaction
        }

        if (oldVersion <= 5) {
            // Same super_button table as in onCreate, added for databases older than version 6.
            db.execSQL("CREATE TABLE super_button (game INTEGER DEFAULT" + String.valueOf(-1) + "," +
                    "emulator TEXT NOT NULL," +
                    "super_buttons TEXT NOT NULL," +
                    "PRIMARY KEY(emulator, game))");
        }

        if (oldVersion <= 6) {
            // ADD COLUMN with DEFAULT 0 gives every existing game row 0 in the new column.
            db.execSQL("ALTER TABLE game ADD COLUMN download_daily INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE game ADD COLUMN sort_random INTEGER DEFAULT 0");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) { // not onConfigure: the game table rebuild (v4) needs them off
        db.setForeignKeyConstraintsEnabled(true);
    }

    // Stash rows joined with the game they belong to.
    interface StashGameJoin {
        /**
         * Expands to stash LEFT OUTER JOIN game ON stash.game=game.game_id; the outer join keeps
         * stash rows with no matching game, and their game columns come back null.
         */
        String joinClause = String.format("%s LEFT OUTER JOIN %s ON %s.%s=%s.%s",
                "stash",
                "game",
                "stash",
                "game",
                "game",
                "game_id");
    }
}
