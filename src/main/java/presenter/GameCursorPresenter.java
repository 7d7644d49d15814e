package presenter;

import android.content.Context;
import android.content.res.Resources;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.zalbevo.starfish.R;

import app.common.ImageHelper;
import app.common.StarfishUtils;
import card.GameCardView;
import games.GameRecord;

/**
 * Binds a games.GameRecord (made by games.CursorRowMapper) into a GameCardView.
 */
public class GameCursorPresenter extends Presenter {
    public interface Listener {
        boolean onKey(int pos, View v, int keyCode, KeyEvent e);
        void onBackgroundChanged();
    }

    private Listener callback;

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        GameCardView card = new GameCardView(parent.getContext());
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        Resources res = card.getResources();
        card.setMainImageDimensions(res.getDimensionPixelSize(R.dimen.tv_card_width),
                res.getDimensionPixelSize(R.dimen.tv_card_height));
        card.getMainImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (callback == null) {
                    return false;
                }
                ViewParent parent = v.getParent();
                int pos = parent instanceof RecyclerView
                        ? ((RecyclerView) parent).getChildAdapterPosition(v) : RecyclerView.NO_POSITION;
                return callback.onKey(pos, v, keyCode, event);
            }
        });
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        GameRecord game = (GameRecord) item;
        GameCardView card = (GameCardView) viewHolder.view;
        Context context = card.getContext();
        card.setTitleText(game.name);
        card.setContentText(StarfishUtils.formatSize(game.size) + " "
                + StarfishUtils.getGameTypeName(context, game.emulator));
        card.setBadgeImage(2 == game.downloadState
                ? ContextCompat.getDrawable(context, R.drawable.tv_badge_downloaded) : null);
        ImageHelper.loadImageWithCallback(context, game.icon, card.getMainImageView(), new Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onBackgroundChanged();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        GameCardView card = (GameCardView) viewHolder.view;
        card.setBadgeImage(null);
        card.setMainImage(null);
    }
}
