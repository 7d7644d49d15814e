/*
 * Presents rows of a database cursor as game list entries: each getter moves the cursor to the
 * requested position and reads named columns through StarfishUtils. All getters share one cursor,
 * so every call repositions it and a value belongs only to the row asked for. getCount treats a
 * null cursor as an empty list, while the other getters expect a non-null cursor.
 */
package app.gamelist;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.common.StarfishUtils;

public class CursorGameAdapter extends GameListAdapter {
    private Cursor cursor;
    protected Context context;

    public CursorGameAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        this.context = context;
    }

    @Override
    public String getTitle(int position) {
        cursor.moveToPosition(position);
        return StarfishUtils.getStringColumn(cursor, "name");
    }

    @Override
    public int getDownloadState(int position) {
        cursor.moveToPosition(position);
        return StarfishUtils.getIntColumn(cursor, "download_state");
    }

    @Override
    public CharSequence getSubtitle(int position) {
        cursor.moveToPosition(position);
        // Here size is read as an int, whereas getDetailText reads the same column as a long.
        return StarfishUtils.formatSize(StarfishUtils.getIntColumn(cursor, "size"))
                + " " + StarfishUtils.getGameTypeName(context, StarfishUtils.getStringColumn(cursor, "emulator"));
    }

    @Override
    public CharSequence getDetailText(int position) {
        cursor.moveToPosition(position);
        final String lang = StarfishUtils.getStringColumn(cursor, "lang");
        final String emul = StarfishUtils.getStringColumn(cursor, "emulator");
        final String size = StarfishUtils.formatSize(StarfishUtils.getLongColumn(cursor, "size"));

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(size);
        // The size span is set before the separating space is appended, so the space stays
        // uncoloured.
        builder.setSpan(new ForegroundColorSpan(0xFF304FFE), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(" ");

        // Each later part records its start offset so its span covers only its own text; with size
        // "1.2 MB" the language span begins at 7.
        int start = builder.length();
        ForegroundColorSpan fcSpan = new ForegroundColorSpan(0xFF536DFE);
        builder.append(StarfishUtils.getLanguageName(lang));
        builder.setSpan(fcSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(" ");

        start = builder.length();
        fcSpan = new ForegroundColorSpan(0xFF0091EA);
        builder.append(StarfishUtils.getGameTypeName(context, emul));
        builder.setSpan(fcSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        // The result ends with a trailing space after the game type.
        return builder;
    }

    @Override
    public int getGameId(int position) {
        cursor.moveToPosition(position);
        return StarfishUtils.getIntColumn(cursor, "game_id");
    }

    @Override
    public String getIcon(int position) {
        cursor.moveToPosition(position);
        return StarfishUtils.getStringColumn(cursor, "icon");
    }

    @Override
    public int getCount() {
        // A null cursor counts as zero rows, so an adapter built without data shows an empty list.
        return cursor == null ? 0 : cursor.getCount();
    }

}
