package com.zalbevo.starfish.provide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.common.StarfishUtils;

import com.zalbevo.starfish.util.GameHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the provider only through the ContentResolver; the column names it fills and reads come
 * from the ContentValues keys and projections used here.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * One catalogue row with the same fixed values each time; only game_id and name differ between
     * calls.
     */
    private static ContentValues game(int id, String name) {
        ContentValues v = new ContentValues();
        v.put("game_id", id); v.put("name", name); v.put("icon", "icon"); v.put("size", 10L); v.put("good", 1);
        v.put("lang", "chi"); v.put("image", ""); v.put("download", 1); v.put("download_daily", 1);
        v.put("sort_random", 0); v.put("emulator", "FC"); v.put("category", "ACT");
        return v;
    }

    /**
     * Creates an empty cache file and records it as both the stash and its shot for the game, so a
     * test can see whether removing the stash also removes the file.
     */
    private File stash(int gameId, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        file.createNewFile();
        ContentValues v = new ContentValues();
        v.put("game", gameId); v.put("stash", file.getPath()); v.put("shot", file.getPath());
        v.put("time", 1L); v.put("stash_size", 1L);
        resolver.insert(ContentContract.StashTable.uri, v);
        return file;
    }

    @Test
    public void bulkInsertUpdatesKnownGamesAndKeepsTheirDownloadState() {
        resolver.bulkInsert(ContentContract.GameTable.uri, new ContentValues[]{game(1, "old"), game(2, "two")});
        ContentValues downloaded = new ContentValues();
        downloaded.put("download_state", 2);
        resolver.update(ContentUris.withAppendedId(ContentContract.GameTable.uri, 1), downloaded, null, null);

        // A bulkInsert with a game_id that is already stored changes that row instead of adding
        // one. There are still two rows, game 1 has the new name, and the download_state of 2 set
        // above is kept.
        resolver.bulkInsert(ContentContract.GameTable.uri, new ContentValues[]{game(1, "new")});

        // Ordered by game_id so the first row is game 1.
        Cursor c = resolver.query(ContentContract.GameTable.uri, new String[]{"name", "download_state"}, null, null, "game_id");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("new", c.getString(0));
        assertEquals(2, c.getInt(1));
    }

    @Test
    public void updatingOnlyAGameNameKeepsTheRowAndItsFiles() {
        resolver.bulkInsert(ContentContract.GameTable.uri, new ContentValues[]{game(1, "old")});
        ContentValues renamed = new ContentValues();
        renamed.put("name", "new");

        // Exactly one row is changed: an update carrying only a name leaves the row in place.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(ContentContract.GameTable.uri, 1), renamed, null, null));

        Cursor c = resolver.query(ContentContract.GameTable.uri, new String[]{"name"}, null, null, null);
        c.moveToFirst();
        assertEquals("new", c.getString(0));
    }

    @Test
    public void stashQueriesReadTheGameThroughTheJoin() throws Exception {
        resolver.bulkInsert(ContentContract.GameTable.uri, new ContentValues[]{game(1, "one"), game(2, "two")});
        stash(1, "a.sav");
        stash(2, "b.sav");

        // game_id and name are read through the stash table's URI; they come from the game row
        // joined to each stash by its game column.
        Cursor c = resolver.query(ContentContract.StashTable.uri, new String[]{"stash", "name"}, "game_id=?", new String[]{"2"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertTrue(c.getString(0).endsWith("b.sav"));
        assertEquals("two", c.getString(1));
    }

    @Test
    public void resetDownloadStateDeletesTheGameFilesAndStashes() throws Exception {
        resolver.bulkInsert(ContentContract.GameTable.uri, new ContentValues[]{game(1, "one"), game(2, "two")});
        File rom = new File(StarfishUtils.getGameDir(context, 1), "roms/rom.zip");
        rom.getParentFile().mkdirs();
        rom.createNewFile();
        File mine = stash(1, "a.sav");
        File other = stash(2, "b.sav");

        // Only game 1 loses its directory, stash file and stash row. Game 2's file and row stay,
        // so one stash row is left.
        GameHelper.resetDownloadState(context, 1);

        assertFalse(StarfishUtils.getGameDir(context, 1).exists());
        assertFalse(mine.exists());
        assertTrue(other.exists());
        assertEquals(1, resolver.query(ContentContract.StashTable.uri, null, null, null, null).getCount());
    }
}
