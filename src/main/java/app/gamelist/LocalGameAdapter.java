/*
 * Presents locally stored games from a cursor, reading name, size, emulator and path columns for
 * the requested position, and reports the same download state for every row. Its context menu
 * deletes the file after confirmation and posts a GameDeletedEvent on success, starts a ROM
 * upload, or pins a desktop shortcut. Each getter moves the shared cursor first, so values reflect
 * only the last requested row.
 */
package app.gamelist;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.common.StarfishUtils;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.util.GameHelper;

import event.GameDeletedEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import org.greenrobot.eventbus.EventBus;

public class LocalGameAdapter extends GameListAdapter {
    private Cursor cursor;
    private Context context;

    public LocalGameAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        this.context = context;
    }

    @Override
    public CharSequence getSubtitle(int position) {
        cursor.moveToPosition(position);
        return StarfishUtils.formatSize(StarfishUtils.getIntColumn(cursor, "size"))
                + " " + StarfishUtils.getGameTypeName(context, StarfishUtils.getStringColumn(cursor, "emulator"));
    }

    @Override
    public CharSequence getDetailText(int position) {
        cursor.moveToPosition(position);
        final String emul = StarfishUtils.getStringColumn(cursor, "emulator");
        // Size is read as an int column here.
        final String size = StarfishUtils.formatSize(StarfishUtils.getIntColumn(cursor, "size"));

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(size);
        // The span is set before the space is appended, so only the size text is coloured.
        builder.setSpan(new ForegroundColorSpan(0xFF304FFE), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.append(" ");

        // Recording the start offset limits the type span to its own text; with size "1.2 MB" it
        // begins at 7.
        int start = builder.length();
        ForegroundColorSpan fcSpan = new ForegroundColorSpan(0xFF0091EA);
        builder.append(StarfishUtils.getGameTypeName(context, emul));
        builder.setSpan(fcSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        return builder;
    }

    @Override
    public String getPath(int position) {
        cursor.moveToPosition(position);
        return StarfishUtils.getStringColumn(cursor, "path");
    }

    @Override
    public void onMenuItemClick(final int position, int item) {
        // Path and emulator are read before the switch so upload and shortcut act on the clicked
        // row.
        final String path = getPath(position);
        final String emulator = getEmulator(position);
        switch (item) {
            case R.id.action_delete_game:
                // getTitle returns a CharSequence, so it is converted for string concatenation.
                final String name = getTitle(position).toString();

                StarfishUtils.confirmAsync(context, "删除游戏", "是否要删除 " + name + " ?")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                // The path is read from the cursor again when the user confirms,
                                // instead of reusing the path read above.
                                GameHelper.deleteLocalGameAsync(getPath(position))
                                        .subscribe(new Action1<Boolean>() {
                                                       @Override
                                                       public void call(Boolean aBoolean) {
                                                           if (aBoolean) {
                                                               // Only a successful delete posts the event on the
                                                               // default EventBus for its subscribers.
                                                               EventBus.getDefault().post(new GameDeletedEvent());
                                                           }
                                                       }
                                                   });
                            }
                        }
                    });
                break;
            case R.id.action_upload:
                StarfishUtils.startUploadRomWithPath(context, path, emulator);
                // Upload and shortcut return here, while delete breaks out and, like unknown
                // items, still reaches the base handler, which in GameListAdapter does nothing.
                return;
            case R.id.action_add_to_desktop:
                GameHelper.pinGameShortcut(context, path, emulator);
                return;
        }
       super.onMenuItemClick(position, item);
    }

    @Override
    public CharSequence getTitle(int position) {
        cursor.moveToPosition(position);
        return StarfishUtils.getStringColumn(cursor, "name");
    }

    @Override
    public String getEmulator(int position) {
        cursor.moveToPosition(position);
        return StarfishUtils.getStringColumn(cursor, "emulator");
    }

    @Override
    public int getDownloadState(int position) {
        // Every local row reports state 2 without reading the cursor.
        return 2;
    }

    @Override
    public int getCount() {
        // A null cursor counts as an empty list.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getMenuResId() {
        return R.menu.game_context_local;
    }
}
