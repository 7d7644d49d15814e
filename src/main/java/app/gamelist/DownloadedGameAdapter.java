/*
 * Adds the context menu for downloaded games to the cursor-backed adapter: delete asks for
 * confirmation and on yes resets the game's download state, add-to-desktop sends the game to the
 * desktop, and any other item goes to the base handler.
 */
package app.gamelist;

import android.content.Context;
import android.database.Cursor;

import app.common.StarfishUtils;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.util.GameHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DownloadedGameAdapter extends CursorGameAdapter {

    @Override
    public void onMenuItemClick(final int position, int item) {
        // The id is read once before the switch, so the asynchronous callbacks below use the row
        // that was clicked even if the cursor moves later.
        final int gameId = getGameId(position);

        switch (item) {
            case R.id.action_delete_game:
                final String name = getTitle(position);
                // Observing on the main thread means the confirmation answer is handled on the UI
                // thread.
                StarfishUtils.confirmAsync(context, "删除游戏", "是否要删除 " + name + " ?")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // The reset result is subscribed to but not acted on.
                                    GameHelper.resetDownloadStateAsync(context, gameId)
                                            .subscribe(new Action1<Boolean>() {
                                                @Override
                                                public void call(Boolean aBoolean) {
                                                }
                                            });
                                }
                            }
                        });
                break;
            case R.id.action_add_to_desktop:
                GameHelper.sendGameToDesktop(context, gameId);
                break;
            default:
                super.onMenuItemClick(position, item);
        }
    }
    public DownloadedGameAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public int getMenuResId() {
        return R.menu.game_context_downloaded;
    }
}
