/*
 * Maps each row of a database cursor to a new GameRecord for a Leanback cursor adapter.
 * bindColumns looks up every column position by name and caches it in the index fields, and bind
 * then reads each row through those cached positions, so bindColumns must run on a cursor before
 * bind reads from it.
 */
package games;

import android.database.Cursor;
import androidx.leanback.database.CursorMapper;

public final class CursorRowMapper extends CursorMapper {
    int idIndex;
    int nameIndex;
    int iconIndex;
    int sizeIndex;
    int emulatorIndex;
    int downloadStateIndex;

    @Override
    protected Object bind(Cursor cursor) {
        GameRecord record = new GameRecord();
        record.id = cursor.getInt(idIndex);
        record.size = cursor.getInt(sizeIndex);
        record.name = cursor.getString(nameIndex);
        record.icon = cursor.getString(iconIndex);
        record.emulator = cursor.getString(emulatorIndex);
        record.downloadState = cursor.getInt(downloadStateIndex);
        return record;
    }

    @Override
    protected void bindColumns(Cursor cursor) {
        // getColumnIndex returns -1 when a column is absent from the cursor's projection.
        idIndex = cursor.getColumnIndex("game_id");
        sizeIndex = cursor.getColumnIndex("size");
        nameIndex = cursor.getColumnIndex("name");
        iconIndex = cursor.getColumnIndex("icon");
        emulatorIndex = cursor.getColumnIndex("emulator");
        downloadStateIndex = cursor.getColumnIndex("download_state");
    }
}
