/*
 * Shows saved stashes from a cursor in a RecyclerView, with a footer row after them that is
 * present only outside select mode. Each bound row records its stash id and name, and clicks
 * report one or the other through StashListener, depending on the idMode fixed at construction. In
 * select mode the load button gives way to a checkbox whose changes add or remove the row's id and
 * name in two sets. selectAll, clearSelection and the mode switches change that state and then
 * redraw every row.
 */
package com.zalbevo.starfish.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zalbevo.starfish.R;

import app.common.ImageHelper;
import app.common.StarfishUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AdapterStash extends RecyclerView.Adapter {
    private Context context;
    private StashListener listener;
    /**
     * Not null after construction: the constructor and setCursor put in an empty, column-less
     * cursor instead, so getCount works before data arrives.
     */
    private Cursor cursor;
    /**
     * Both sets change together in updateSelection and selectAll; idMode decides which one is read
     * for checkbox state.
     */
    private Set selectedIds;
    private Set selectedNames;
    private boolean selectMode;
    private boolean idMode;

    public AdapterStash(Context context, StashListener listener, boolean idMode) {
        this.listener = listener;
        this.context = context;
        selectedIds = new HashSet();
        selectedNames = new HashSet();
        cursor = new MatrixCursor(new String[]{});
        selectMode = false;
        this.idMode = idMode;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor != null ? cursor : new MatrixCursor(new String[]{});
        notifyDataSetChanged();
    }

    public void exitSelectMode() {
        selectMode = false;
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        selectMode = true;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        selectedNames.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Type 0 is a stash row; any other type, in practice 1 from getItemViewType, builds the
        // footer.
        switch (viewType) {
            case 0:
                View v = inflater.inflate(R.layout.item_stash, parent, false);
                return new MyViewHolder(v);
            default:
                View f = inflater.inflate(R.layout.item_stash_footer, parent, false);
                return new FooterViewHolder(f);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            // Positions map straight onto cursor rows because the footer, when shown, sits after
            // the last row.
            cursor.moveToPosition(position);
            long id = StarfishUtils.getLongColumn(cursor, "stash_id");
            long size = StarfishUtils.getLongColumn(cursor, "stash_size");
            long time = StarfishUtils.getLongColumn(cursor, "time");
            String shotPath = StarfishUtils.getStringColumn(cursor, "shot");
            String stashName = StarfishUtils.getStringColumn(cursor, "stash");
            // The number is one-based: position 0 gives 1, position 4 gives 5.
            String stashLabel = String.format("存档%d", position + 1);
            MyViewHolder vh = (MyViewHolder) holder;
            // Kept on the holder because the click and check handlers run later and read these
            // fields, not the cursor, whose position may have moved.
            vh.stashId = id;
            vh.stashName = stashName;
            vh.tvInfo.setText(buildStashInfo(stashLabel, size, time));
            ImageHelper.loadFile(context, new File(shotPath), vh.ivIcon);
            if (selectMode) {
                vh.btnLoad.setVisibility(View.GONE);
                vh.cbSelect.setVisibility(View.VISIBLE);
                if (idMode) {
                    // stashId and stashName are assigned before this call, so a change listener it
                    // fires updates the sets for this row, not for the row the recycled holder
                    // showed before.
                    vh.cbSelect.setChecked(selectedIds.contains(id));
                } else {
                    vh.cbSelect.setChecked(selectedNames.contains(stashName));
                }
            } else {
                vh.btnLoad.setVisibility(View.VISIBLE);
                vh.cbSelect.setVisibility(View.GONE);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            vh.ivIcon.setImageResource(R.drawable.createnew);
        }
    }

    @Override
    public int getItemCount() {
        // Outside select mode one extra position holds the footer: 3 stashes give 4 items,
        // positions 0 to 2 for rows and 3 for the footer; in select mode the count is 3.
        return selectMode ? cursor.getCount() : cursor.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the cursor count is the footer.
        return position < cursor.getCount() ? 0 : 1;
    }

    /**
     * Builds three lines: the bracketed label in bold, the formatted size, then the save time. The
     * last two are drawn at 0.9 relative size, and each part has its own colour.
     */
    private Spannable buildStashInfo(String stashLabel, long size, long time) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("[" + stashLabel + "]");
        ssb.setSpan(new ForegroundColorSpan(0xff6c6c6c), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append("\n");
        // i marks where the size text starts, so its spans cover only that text and not the label.
        int i = ssb.length();
        ForegroundColorSpan sps = new ForegroundColorSpan(0xff9c9c9c);
        ssb.append(StarfishUtils.formatSize(size));
        ssb.setSpan(sps, i, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.9f), i, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append("\n");
        i = ssb.length();
        ForegroundColorSpan spt = new ForegroundColorSpan(0xff8c8c8c);
        // time is read as epoch milliseconds and formatted in the device's default time zone.
        ssb.append(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(time)));
        ssb.setSpan(spt, i, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.9f), i, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Keeps both sets in step; adding an entry already present or removing one that is absent
     * changes nothing.
     */
    private void updateSelection(long id, String name, boolean add) {
        if (add) {
            selectedIds.add(id);
            selectedNames.add(name);
        } else {
            selectedIds.remove(id);
            selectedNames.remove(name);
        }
    }

    public void selectAll() {
        // moveToFirst then moveToPrevious leaves the cursor before row 0, so the loop's first
        // moveToNext lands on row 0; on an empty cursor the loop body does not run.
        cursor.moveToFirst();
        cursor.moveToPrevious();
        while (cursor.moveToNext()) {
            long id = StarfishUtils.getLongColumn(cursor, "stash_id");
            String name = StarfishUtils.getStringColumn(cursor, "stash");
            selectedIds.add(id);
            selectedNames.add(name);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, so callers see later changes and can change it themselves.
     */
    public Set getSelectedIds() {
        return selectedIds;
    }

    public Set getSelectedNames() {
        return selectedNames;
    }

    /**
     * Select and load each come in an id form and a name form; the adapter calls only the one that
     * matches idMode.
     */
    public interface StashListener {
        void onSelectById(long id);

        void onSelectByName(String name);

        void onLoadById(long id);

        void onLoadByName(String name);

        void onFooterClick();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_info)
        TextView tvInfo;
        @BindView(R.id.cb_select)
        CheckBox cbSelect;
        @BindView(R.id.btn_load)
        ImageButton btnLoad;
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        long stashId;
        String stashName;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick
        void onClick(View v) {
            // A row click in select mode toggles the checkbox, and that updates the selection
            // through onCheckedChanged. Otherwise a row click reports a selection, and the load
            // button reports a load, with the stash id or name.
            switch (v.getId()) {
                case R.id.item:
                    if (selectMode) {
                        cbSelect.toggle();
                    } else {
                        if (idMode) {
                            listener.onSelectById(stashId);
                        } else {
                            listener.onSelectByName(stashName);
                        }
                    }
                    break;
                case R.id.btn_load:
                    if (idMode) {
                        listener.onLoadById(stashId);
                    } else {
                        listener.onLoadByName(stashName);
                    }
                    break;
            }
        }

        @OnCheckedChanged
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isChecked decides between adding and removing this row's id and name.
            updateSelection(stashId, stashName, isChecked);
        }


    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        @OnClick
        void onClick(View v) {
            // The footer has a single action, so the clicked view is not checked.
            listener.onFooterClick();
        }
    }
}
