/*
 * Turns a cursor of saved states into a row of image cards. Each card shows a numbered title, a
 * formatted timestamp and a screenshot loaded from a file path. The adapter itself is the focus,
 * key and click listener for every card. Focus swaps the card colours and scales the card up or
 * down. Clicks, thumbstick presses and the 0 or menu key are turned into listener calls keyed by
 * the stash id stored in the card's tag. swapCursor replaces the data and redraws everything. A
 * null cursor is replaced by an empty one.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import androidx.leanback.widget.ImageCardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalbevo.starfish.R;

import app.common.ImageHelper;
import app.common.StarfishUtils;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;

public class StashCardAdapter extends RecyclerView.Adapter implements View.OnFocusChangeListener,
        View.OnKeyListener, View.OnClickListener {
    public interface StashActionListener {
        void onStashClicked(long stashId);
        void onStashMenuRequested(long stashId);
    }

    /**
     * The item view is a LinearLayout wrapper whose child 0 is the card, matching the layout built
     * in onCreateViewHolder.
     */
    class StashCardHolder extends RecyclerView.ViewHolder {
        ImageCardView card;
        long stashId;

        public StashCardHolder(LinearLayout itemView) {
            super(itemView);
            this.card = (ImageCardView) itemView.getChildAt(0);
        }
    }

    private Context mContext;
    /**
     * The -1 values are placeholders; the constructor replaces both colours with theme colours.
     */
    private int mSelectedColor = -1;
    private int mColor = -1;
    private StashActionListener mListener;
    /**
     * Never null: it starts as, and is reset to, an empty MatrixCursor with no columns.
     * getItemCount and binding can therefore call it directly.
     */
    private Cursor cursor; // for caching cursor

    public StashCardAdapter(Context context, StashActionListener listener) {
        super();
        mListener = listener;
        mContext = context;
        mColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        mSelectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        cursor = new MatrixCursor(new String[]{});
    }

    /**
     * Grows the view by 8% over 200ms; scaleDown animates it back to 1 over the same duration.
     */
    private void scaleUp(View v) {
        ViewCompat.animate(v).scaleX(1.08f).scaleY(1.08f)
                .setDuration(200)
                .start();
    }

    private void scaleDown(View v) {
        ViewCompat.animate(v).scaleX(1f).scaleY(1f)
                .setDuration(200)
                .start();
    }

    /**
     * Both the card background and its info area are painted, so the whole card changes colour
     * together.
     */
    private void updateCardColors(ImageCardView view, boolean selected) {
        int color = selected ? mSelectedColor : mColor;
        view.setBackgroundColor(color);
        view.setInfoAreaBackgroundColor(color);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position stays within 0 to getCount()-1 because getItemCount reports the cursor's count.
        // The cursor must supply the stash_id, time and shot columns.
        cursor.moveToPosition(position);
        long stashId = StarfishUtils.getLongColumn(cursor, "stash_id");
        long time = StarfishUtils.getLongColumn(cursor, "time");
        String shot = StarfishUtils.getStringColumn(cursor, "shot");
        // The title uses a 1-based index, so position 0 shows number 1.
        String title = String.format("存档%d", position + 1);
        // Format.format with a Long treats the value as milliseconds since the epoch and prints it
        // in the device's default time zone.
        Format dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        StashCardHolder cardHolder = (StashCardHolder) holder;
        cardHolder.stashId = stashId;
        // The tag is a boxed Long. onKey and onClick receive only the card view, so they read the
        // id back from here.
        cardHolder.card.setTag(stashId);
        cardHolder.card.setTitleText(title);
        cardHolder.card.setContentText(dateFormat.format(time));
        // The shot column holds a file path, and its image is loaded into the card's main image
        // view.
        ImageHelper.loadFile(mContext, new File(shot),
                cardHolder.card.getMainImageView());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.setActivated(true);
        // One adapter instance handles focus, key and click for all cards and tells them apart
        // only by their tags.
        cardView.setOnFocusChangeListener(this);
        cardView.setOnKeyListener(this);
        cardView.setOnClickListener(this);
        cardView.setMainImageDimensions(cardView.getResources()
                .getDimensionPixelSize(R.dimen.tv_card_width), cardView.getResources()
                .getDimensionPixelSize(R.dimen.tv_card_height));
        cardView.getMainImageView().setScaleType(ImageView.ScaleType.FIT_XY);

        // New cards start in the unfocused colours; onFocusChange switches them afterwards.
        updateCardColors(cardView, false);
        // An elevation of 4dp is converted to pixels for the current display density.
        ViewCompat.setElevation(cardView, StarfishUtils.dpToPx(cardView.getContext(), 4.0f));

        // A full-width wrapper centres the fixed-size card horizontally within the row.
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(cardView);

        return new StashCardHolder(linearLayout);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because this listener is registered only on ImageCardViews created in
        // onCreateViewHolder.
        updateCardColors((ImageCardView) v, hasFocus);

        if (hasFocus) {
            scaleUp(v);
        } else {
            scaleDown(v);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are handled. Key-up and repeat-free other actions return false so
        // the view system can process them.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (keyCode) {
            // Both the digit 0 and the menu key request the menu for the card's stash, and the
            // event is consumed.
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_MENU:
                mListener.onStashMenuRequested((Long) v.getTag());
                return true;

            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                // performClick routes through onClick, so thumbstick presses behave exactly like a
                // select press.
                v.performClick();
                return true;
        }

        return false;
    }

    public void swapCursor(Cursor cursor) {
        // Swapping in null yields an empty list rather than a crash. Every item is rebound because
        // notifyDataSetChanged gives no finer change detail.
        this.cursor = cursor == null ? new MatrixCursor(new String[]{}) : cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public void onClick(View v) {
        mListener.onStashClicked((Long) v.getTag());
    }

}
