package com.zalbevo.starfish.provide;

import android.net.Uri;

/**
 * An internal utility enum that helps to identify supported content operations, and the db
 * targets they target.
 */
public enum ContentTarget {

    /**
     * Codes must stay unique because a URI match reports the target only by its code. Paths must
     * equal the segments appended in ContentContract.
     */
    GAME(100, "games", ContentContract.GameTable.uri, "game", "game", false),
    /**
     * The * matches exactly one further path segment, the row id. The baseUri is the same as for
     * the collection target.
     */
    GAME_ID(101, "games/*", ContentContract.GameTable.uri, "game", "game", true),

    STASH(102, "stashes", ContentContract.StashTable.uri, "stash", "stash", false),
    STASH_ID(103, "stashes/*", ContentContract.StashTable.uri, "stash", "stash", true),

    CHEAT(104, "cheats", ContentContract.CheatTable.uri, "cheat", "cheat", false),
    CHEAT_ID(105, "cheats/*", ContentContract.CheatTable.uri, "cheat", "cheat", true),

    GAME_DOWNLOAD(106, "game_downloads", ContentContract.GameDownloadTable.uri, "game_download", "game_download", false),

    SUPER_BUTTON(107, "super_buttons", ContentContract.SuperButtonTable.uri, "super_button", "super_button", false),

    CHEAT_N64(108, "cheats_n64", ContentContract.CheatN64Table.uri, "cheat_n64", "cheats", false);


    /**
     * @param code        Unique int code per ContentTarget constant.
     * @param path        Path used in the Uri to this table (ITEM level paths end with a wildcard).
     * @param baseUri     The top-level Uri to this table (not including any ID, but including
     *                    the path).
     * @param mimeName    Table MIME (just the table-specific portion, without the Android prefix).
     * @param tableName   The table name in the db (used for statements).
     * @param addIdSuffix True if this Uri has a wildcard ID suffix.
     */
    private ContentTarget(int code, String path,
                          Uri baseUri, String mimeName, String tableName, boolean addIdSuffix) {

        this.code = code;
        this.baseUri = baseUri;
        this.path = path;
        this.tableName = tableName;
        // Wildcard targets get the single-row MIME type and the others the multi-row one. Only
        // mimeName feeds this, not tableName.
        this.mimeType = addIdSuffix ? ContentContract.itemMime(mimeName) : ContentContract.dirMime(mimeName);
    }

    /**
     * Int code for use in Content URI matching.
     */
    public int code;
    /**
     * Just the path(s), no authority, no leading '/'.
     */
    public String path;
    /**
     * The tableName in the SQL DB.
     */
    public String tableName;
    /**
     * The MIME type for this table.
     */
    public String mimeType;
    /**
     * Will contain a URI beginning with an authority, ending at the path.
     */
    public Uri baseUri;
}
