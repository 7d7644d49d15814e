/*
 * Shows the rows of a game download list from a Cursor in a RecyclerView and keeps each visible
 * row's progress display in sync with download events. bindItem reads the game id, name and icon
 * from the cursor row and records the holder in a map keyed by game id. onProgress uses that map
 * to find the row for an incoming event and drops events for games that have no bound row. The
 * single row button acts on its label text: download, pause, or delete when delete mode is on. The
 * adapter listens to the download manager only while it is attached to a RecyclerView.
 */
package com.zalbevo.starfish.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.download.DownloadManager2;

import app.common.ImageHelper;
import app.common.StarfishUtils;

import java.util.HashMap;
import java.util.Map;

public class AdapterDownload extends RecyclerView.Adapter implements View.OnClickListener,
                                                                     DownloadManager2.ProgressCallback {

    private Context context;
    private Cursor cursor;
    /**
     * Maps a game id to the holder currently showing that game; bindItem moves the entry whenever
     * a holder is rebound.
     */
    private Map<Integer, GameViewHolder> viewHolders;
    /**
     * When true, rows show a red delete button, and progress updates are given no button to
     * relabel.
     */
    private boolean deleteMode;

    public AdapterDownload(Context context) {
        this.context = context;
        viewHolders = new HashMap<>();
        deleteMode = false;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_game_list, parent,
                false);
        GameViewHolder holder = new GameViewHolder(itemView);

        // Rows in this list never show the expand icon or the launch button. The download button
        // uses the adapter as its click listener and finds its holder through the tag set in
        // bindItem.
        holder.pgBar.setVisibility(View.VISIBLE);
        holder.ivExpand.setVisibility(View.GONE);
        holder.btLaunch.setVisibility(View.GONE);
        holder.btDownload.setVisibility(View.VISIBLE);
        holder.btDownload.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GameViewHolder) holder, position);
    }

    public void bindItem(GameViewHolder holder, int position) {
        // A recycled holder still carries the previous game's id, so that entry is dropped before
        // the holder is mapped to its new game. On a fresh holder gameId is still 0.
        viewHolders.remove(holder.gameId);
        // Expects swapCursor to have supplied a cursor first; getItemCount is 0 without one, so
        // this line is not reached.
        cursor.moveToPosition(position);

        holder.gameId = StarfishUtils.getIntColumn(cursor, "game_id");
        holder.tvName.setText(StarfishUtils.getStringColumn(cursor, "name"));
        holder.btDownload.setTag(holder);
        ImageHelper.loadImage(context, StarfishUtils.getStringColumn(cursor, "icon"), holder.ivIcon);

        viewHolders.put(holder.gameId, holder);

        // In delete mode the button and its labels are passed as null and the button is labelled
        // for delete in red. Otherwise the download and pause labels are passed together with the
        // button.
        if (deleteMode) {
            StarfishUtils.updateDownloadViews(context, holder.gameId, holder.tvInfo, holder.pgBar,
                    null, null, null);
            holder.btDownload.setText("删除");
            holder.btDownload.setTextColor(Color.RED);
        } else {
            StarfishUtils.updateDownloadViews(context, holder.gameId, holder.tvInfo, holder.pgBar,
                    holder.btDownload, "下载", "暂停");
            holder.btDownload.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onProgress(int gameId, int state, long totalSize, long downloadedSize, long speed, int errorCode) {
        // Progress events for games that have no bound row return here.
        GameViewHolder holder = viewHolders.get(gameId);

        if (holder == null) {
            return;
        }

        if (deleteMode) {
            StarfishUtils.updateProgressViews(holder.tvInfo, holder.pgBar, null, null, null,
                    state, totalSize, downloadedSize, speed, errorCode);
        } else {
            StarfishUtils.updateProgressViews(holder.tvInfo, holder.pgBar, holder.btDownload, "下载",
                    "暂停", state, totalSize, downloadedSize, speed, errorCode);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registered here and removed in onDetachedFromRecyclerView, so progress callbacks arrive
        // only while the list is attached.
        DownloadManager2.getInstance(context).addListener(this);
    }

    @Override
    public void onClick(View view) {
        // The tag is the holder set in bindItem, and the button text picks the action. Download
        // and pause flip the label at once; for example, tapping a row labelled download starts
        // that game and relabels the button pause. Text that matches none of the three labels does
        // nothing.
        TextView tvAction = (TextView) view;
        GameViewHolder holder = (GameViewHolder) tvAction.getTag();
        String action = tvAction.getText().toString();

        switch (action) {
            case "下载":
                DownloadManager2.getInstance(context).download(holder.gameId);
                tvAction.setText("暂停");
                break;
            case "暂停":
                DownloadManager2.getInstance(context).pause(holder.gameId);
                tvAction.setText("下载");
                break;
            case "删除":
                DownloadManager2.getInstance(context).cancel(holder.gameId);
                break;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        DownloadManager2.getInstance(context).removeListener(this);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until a cursor is supplied, which also keeps bindItem from reading a null
        // cursor.
        return cursor == null ? 0 : cursor.getCount();
    }

    public void swapCursor(Cursor data) {
        // Replaces the cursor and rebinds every row against the new data.
        this.cursor = data;
        notifyDataSetChanged();
    }

    public void toggleDeleteMode() {
        // Rebinding all rows applies the new button label and text colour.
        deleteMode = !deleteMode;
        notifyDataSetChanged();
    }

    static class GameViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_info)
        TextView tvInfo;
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.iv_expand)
        ImageView ivExpand;
        @BindView(R.id.btn_download)
        Button btDownload;
        @BindView(R.id.btn_launch)
        Button btLaunch;
        @BindView(R.id.pg_bar)
        ProgressBar pgBar;

        /**
         * Set in bindItem from the cursor's game_id column and used both as the key in viewHolders
         * and for the download actions.
         */
        private int gameId;

        public GameViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
