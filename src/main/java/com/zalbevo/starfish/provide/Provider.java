/*
 * Exposes the app's SQLite data as a content provider: each URI is mapped by uriResolver to a
 * ContentTarget, and buildQuery turns that target into a QueryBuilder over its table with any id
 * or crc condition already applied. onCreate must run before any other call, because it creates
 * the shared dbHelper and uriResolver that every operation uses. Stash deletes and updates collect
 * the old shot and stash paths before changing rows, then delete the files nobody references any
 * more. A game update that sets download_state to 0 removes that game's cheats, stash rows and
 * directory. Changes notify the content resolver so observing cursors reload.
 */
package com.zalbevo.starfish.provide;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import app.common.Logger;
import app.common.StarfishUtils;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import query.QueryBuilder;

import app.route.UriResolver;

import cheat.CheatPreferences;

public class Provider extends ContentProvider {
    private static final String TAG = Logger.tagOf(Provider.class);

    /**
     * Opened per call as readable or writable; every operation except N64 cheat queries goes
     * through it.
     */
    private SQLiteOpenHelper dbHelper;
    private UriResolver uriResolver;

    /**
     * Only QUERY changes what buildQuery produces; the other values read from the plain table.
     */
    private enum Operation {INSERT, UPDATE, QUERY, DELTE}

    /**
     * Clears stored cheats for a game only when its row exists and its emulator column equals
     * "N64"; a missing row or column returns without touching cheats.
     */
    private void clearN64Data(int gameId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"emulator"};
        Cursor cursor = db.query("game", columns,
                "game_id=?", new String[]{String.valueOf(gameId)}, null, null, null);
        try {
            if (0 == cursor.getCount()) {
                return;
            }
            cursor.moveToFirst();
            int index = cursor.getColumnIndex("emulator");
            if (-1 == index) {
                return;
            }
            if (TextUtils.equals("N64", cursor.getString(index))) {
                CheatPreferences.clearCheats(getContext(), gameId);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes through the ContentResolver rather than the database handle, so the provider serving
     * the stash URI applies its own delete logic and notification, then removes the game's
     * directory recursively.
     */
    private void deleteGameFiles(int gameId) {
        getContext().getContentResolver().delete(ContentContract.StashTable.uri, "game=?",
                new String[]{String.valueOf(gameId)});

        StarfishUtils.deleteRecursive(StarfishUtils.getGameDir(getContext(), gameId));
    }

    /**
     * Example: a GAME_ID URI ending in 42 gives FROM target.tableName WHERE game_id=? with
     * argument "42"; the caller's selection is added afterwards by the caller.
     */
    private QueryBuilder buildQuery(Uri uri, Operation operation) {
        QueryBuilder builder = new QueryBuilder();
        ContentTarget target = uriResolver.matchRoute(uri);
        // stash queries read from the stash/game join
        if (Operation.QUERY == operation &&
                (ContentTarget.STASH == target || ContentTarget.STASH_ID == target)) {
            // SQL UPDATE and DELETE cannot target a join, so the join is used only for reads.
            builder.from(DatabaseHelper.StashGameJoin.joinClause);
        } else {
            builder.from(target.tableName);
        }

        // Targets not listed here add no condition of their own and rely on the caller's
        // selection.
        switch (target) {
            case CHEAT_N64:
                // The crc comes from the URI's query string, not from the path id.
                builder.where("crc=?", uri.getQueryParameter("crc"));
                break;
            case CHEAT_ID:
                builder.where("game=?", String.valueOf(ContentUris.parseId(uri)));
                break;
            case GAME_ID:
                builder.where("game_id=?", String.valueOf(ContentUris.parseId(uri)));
                break;
            case STASH_ID:
                builder.where("stash_id=?", String.valueOf(ContentUris.parseId(uri)));
                break;
        }
        return builder;
    }

    /**
     * Both statements are compiled once and rebound for each row, and the single transaction
     * commits all rows together or none if an exception escapes the loop.
     */
    private int upsertGames(ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String INSERT_SQL = "insert into game(game_id,name,icon,size,good,lang,image,download,download_daily,sort_random,emulator,category) values (?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement insertStatement = db.compileStatement(INSERT_SQL);

        final String UPDATE_SQL = "update game set name=?,icon=?,size=?,good=?,lang=?,image=?,download=?,download_daily=?,sort_random=?,emulator=?,category=? where game_id=?";
        SQLiteStatement updateStatement = db.compileStatement(UPDATE_SQL);
        db.beginTransaction();
        try {
            // insert each game, falling back to an update when the insert yields no row
            for (ContentValues value : values) {
                // Parameter order must follow the column list in INSERT_SQL; every parameter is
                // rebound each pass, so no value from an earlier row carries over.
                insertStatement.bindDouble(1, value.getAsInteger("game_id"));
                insertStatement.bindString(2, value.getAsString("name"));
                insertStatement.bindString(3, value.getAsString("icon"));
                insertStatement.bindDouble(4, value.getAsLong("size"));
                insertStatement.bindDouble(5, value.getAsInteger("good"));
                insertStatement.bindString(6, value.getAsString("lang"));
                insertStatement.bindString(7, value.getAsString("image"));
                insertStatement.bindDouble(8, value.getAsInteger("download"));
                insertStatement.bindDouble(9, value.getAsInteger("download_daily"));
                insertStatement.bindDouble(10, value.getAsInteger("sort_random"));
                insertStatement.bindString(11, value.getAsString("emulator"));
                insertStatement.bindString(12, value.getAsString("category"));
                // executeInsert returns -1 when no row was inserted; the row is then rewritten by
                // game_id, which is parameter 12 in UPDATE_SQL.
                if (-1 == insertStatement.executeInsert()) {
                    updateStatement.bindString(1, value.getAsString("name"));
                    updateStatement.bindString(2, value.getAsString("icon"));
                    updateStatement.bindDouble(3, value.getAsLong("size"));
                    updateStatement.bindDouble(4, value.getAsInteger("good"));
                    updateStatement.bindString(5, value.getAsString("lang"));
                    updateStatement.bindString(6, value.getAsString("image"));
                    updateStatement.bindDouble(7, value.getAsInteger("download"));
                    updateStatement.bindDouble(8, value.getAsInteger("download_daily"));
                    updateStatement.bindDouble(9, value.getAsInteger("sort_random"));
                    updateStatement.bindString(10, value.getAsString("emulator"));
                    updateStatement.bindString(11, value.getAsString("category"));
                    updateStatement.bindDouble(12, value.getAsInteger("game_id"));
                    updateStatement.executeUpdateDelete();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            insertStatement.close();
            updateStatement.close();
        }
        // Counts every input value, whether it was inserted or updated.
        return values.length;
    }

    /**
     * Treats value as both a column value and a file path: the file is deleted only if no stash
     * row still holds that path in the given column. Example: two rows share shot "/a.png"; after
     * one is deleted, the count is 1 and the file stays.
     */
    private void deleteFileIfUnreferenced(String column, String value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        QueryBuilder builder = buildQuery(ContentContract.StashTable.uri, Operation.QUERY);
        Cursor cursor = builder.where(column + "=?", value)
                .query(db, new String[]{"stash_id"}, null);
        if (0 == cursor.getCount()) {
            new File(value).delete();
        }
        cursor.close();
    }

    /**
     * Only query uses this; N64 cheat lookups read the cheat database, and all other targets read
     * the helper's database.
     */
    private SQLiteDatabase getDatabaseFor(Uri uri) {
        ContentTarget target = uriResolver.matchRoute(uri);
        switch (target) {
            case CHEAT_N64:
                return CheatPreferences.getDatabase(getContext());
            default:
                return dbHelper.getReadableDatabase();
        }
    }

    /**
     * Only GAME is handled; any other target writes nothing and returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Logger.debug(TAG, "bulkInsert() called with: uri = [%s], values = [%s]", uri, values);
        int rows = 0;
        ContentTarget target = uriResolver.matchRoute(uri);
        switch (target) {
            case GAME:
                rows = upsertGames(values);
                if (rows > 0) {
                    getContext().getContentResolver().notifyChange(target.baseUri, null);
                }
                break;
        }
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.debug(TAG, "delete() called with: uri = [%s], selection = [%s], selectionArgs = [%s]",
                uri, selection, Arrays.toString(selectionArgs));
        int rows;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        QueryBuilder builder = buildQuery(uri, Operation.DELTE)
                .where(selection, selectionArgs);
        ContentTarget target = uriResolver.matchRoute(uri);
        List<String> shots = null;
        List<String> stashes = null;
        // The paths must be read before the delete, because afterwards the rows holding them are
        // gone.
        switch (target) {
            case STASH:
            case STASH_ID:
                shots = new LinkedList<>();
                stashes = new LinkedList<>();
                // Uses the same builder as the delete, so exactly the rows about to be removed are
                // read.
                Cursor cursor = builder.query(db, null, null);
                while (cursor.moveToNext()) {
                    shots.add(StarfishUtils.getStringColumn(cursor, "shot"));
                    stashes.add(StarfishUtils.getStringColumn(cursor, "stash"));
                }
                cursor.close();
                break;
        }
        rows = builder.delete(db);
        // Notification and file cleanup run only when at least one row was actually deleted.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            switch (target) {
                case STASH:
                case STASH_ID:
                    // Runs after the delete, so the removed rows no longer count as references.
                    for (String shot : shots) {
                        deleteFileIfUnreferenced("shot", shot);
                    }
                    for (String stash : stashes) {
                        deleteFileIfUnreferenced("stash", stash);
                    }
                    break;
            }
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.verbose(TAG, "insert %s with %s", uri, values);
        ContentTarget target = uriResolver.matchRoute(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // With CONFLICT_IGNORE a conflicting row is skipped and -1 is returned, and that value is
        // then appended as the id of the returned URI.
        long id = db.insertWithOnConflict(target.tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Uri item = ContentUris.withAppendedId(target.baseUri, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public boolean onCreate() {
        // rename the database file from its old name
        File databaseFile = getContext().getDatabasePath("starfish");
        // The move happens before the helper is created, so nothing has the file open yet.
        if (databaseFile.exists()) {
            databaseFile.renameTo(getContext().getDatabasePath("starfish.db"));
        }

        dbHelper = new DatabaseHelper(getContext());
        uriResolver = new UriResolver();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.debug(TAG, "query() called with: uri = [%s], projection = [%s], selection = [%s], selectionArgs = [%s], sortOrder = [%s]",
                uri, projection == null ? projection : Arrays.toString(projection),
                selection, selectionArgs == null ? selectionArgs : Arrays.toString(selectionArgs), sortOrder);
        Cursor c = buildQuery(uri, Operation.QUERY)
                .where(selection, selectionArgs)
                .query(getDatabaseFor(uri), projection, sortOrder);
        // Links the cursor to this URI so the notifyChange calls in insert, update and delete make
        // it reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.debug(TAG, "update() called with: uri = [%s], values = [%s], selection = [%s], selectionArgs = [%s]",
                uri, values, selection, Arrays.toString(selectionArgs));
        int rows;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        QueryBuilder builder = buildQuery(uri, Operation.UPDATE)
                .where(selection, selectionArgs);
        ContentTarget target = uriResolver.matchRoute(uri);
        List<String> shots = null, stashes = null;
        List<Integer> gameIds = null;
        switch (target) {
            case STASH:
            case STASH_ID:
                shots = new LinkedList<>();
                stashes = new LinkedList<>();
                Cursor cursor = builder.query(db, null, null);
                while (cursor.moveToNext()) {
                    shots.add(StarfishUtils.getStringColumn(cursor, "shot"));
                    stashes.add(StarfishUtils.getStringColumn(cursor, "stash"));
                }
                cursor.close();
                // A null new path means that column is not being replaced, so none of its old
                // files are candidates for deletion.
                String newShot = values.getAsString("shot");
                String newStash = values.getAsString("stash");
                if (newShot == null) {
                    shots.clear();
                } else {
                    // remove drops only the first match. Example: old shots [a, b] with new shot b
                    // leaves [a] to check; old [a, a] with new a leaves [a], which is kept because
                    // the updated rows now reference it.
                    shots.remove(newShot);
                }
                if (newStash == null) {
                    stashes.clear();
                } else {
                    stashes.remove(newStash);
                }
                break;
            case GAME:
            case GAME_ID:
                gameIds = new LinkedList<>();
                // Null when the key is absent, so gameIds stays empty and the cleanup loop does
                // nothing.
                Integer state = values.getAsInteger("download_state");
                // collect the affected games when their download state is reset to 0
                if(state != null && state == 0){
                    // Game ids are read before the update, using the same selection, so the rows
                    // matched are the ones being reset.
                    cursor = builder.query(db, null, null);
                    while (cursor.moveToNext()) {
                        gameIds.add(StarfishUtils.getIntColumn(cursor, "game_id"));
                    }
                    cursor.close();
                }
                break;
        }
        // Runs the update after the old values have been captured.
        rows = builder.update(db, values);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            switch (target) {
                case STASH:
                case STASH_ID:
                    // Old paths are checked only after the update has moved rows to their new
                    // paths.
                    for (String shot : shots) {
                        deleteFileIfUnreferenced("shot", shot);
                    }
                    for (String stash : stashes) {
                        deleteFileIfUnreferenced("stash", stash);
                    }
                    break;
                case GAME:
                case GAME_ID:
                    // For each reset game, cheats are cleared first while its emulator value can
                    // still be read, then its stash rows and files are removed.
                    for (int gameId : gameIds) {
                        clearN64Data(gameId);
                        deleteGameFiles(gameId);
                    }
                    break;
            }
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // The MIME type comes straight from the matched ContentTarget.
        return uriResolver.matchRoute(uri).mimeType;
    }
}
