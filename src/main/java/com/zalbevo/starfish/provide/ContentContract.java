/*
 * Defines the provider's content URIs, all built from one root URI, and two helpers that form
 * Android cursor MIME types. Each nested table class appends a single path segment to the root, so
 * GameTable.uri is the root followed by a games segment. itemMime gives the single-row form and
 * dirMime the collection form, and both return null for a null name.
 */
package com.zalbevo.starfish.provide;

import android.net.Uri;

public abstract class ContentContract {

    public static final Uri contentUri =
            Uri.parse("content://com.zalbevo.starfish");

    /**
     * Each nested uri is set when its class is first used, which reads contentUri from the already
     * initialized outer class.
     */
    public static abstract class GameTable {

        public static final Uri uri =
                ContentContract.contentUri.buildUpon()
                        .appendPath("games")
                        .build();
    }

    public static abstract class StashTable {

        public static final Uri uri =
                ContentContract.contentUri.buildUpon()
                        .appendPath("stashes")
                        .build();
    }

    public static abstract class CheatTable {
        public static final Uri uri =
                ContentContract.contentUri.buildUpon()
                        .appendPath("cheats")
                        .build();
    }

    public static abstract class GameDownloadTable {
        public static final Uri uri =
                ContentContract.contentUri.buildUpon()
                        .appendPath("game_downloads")
                        .build();
    }

    public static abstract class SuperButtonTable {
        public static final Uri uri =
                ContentContract.contentUri.buildUpon()
                        .appendPath("super_buttons")
                        .build();
    }

    public static abstract class CheatN64Table {
        public static final Uri uri =
                ContentContract.contentUri.buildUpon()
                        .appendPath("cheats_n64")
                        .build();
    }

    /**
     * For example "game" becomes vnd.android.cursor.item/vnd.starfish.game; a null name stays null
     * instead of producing a bare prefix.
     */
    static String itemMime(String mimeType) {
        return mimeType != null ? "vnd.android.cursor.item/vnd.starfish." + mimeType : null;
    }

    /**
     * Same pattern with the dir prefix, used for URIs that address a whole table rather than one
     * row.
     */
    static String dirMime(String mimeType) {
        return mimeType != null ? "vnd.android.cursor.dir/vnd.starfish." + mimeType : null;
    }
}
