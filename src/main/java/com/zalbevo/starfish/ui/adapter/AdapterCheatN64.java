/*
 * Lists N64 cheats from a database Cursor, choosing a row layout with or without a description
 * line depending on whether the desc column is non-empty. Each row's on/off state is read from
 * SharedPreferences under the key "Cheat" plus the cheat's _index column. Switch changes go to
 * CheatToggleListener with that index. The cursor is set through swapCursor. getItemViewType and
 * onBindViewHolder both move it to the requested position before reading, so they share its
 * current row.
 */
package com.zalbevo.starfish.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zalbevo.starfish.R;

import app.common.StarfishUtils;

public class AdapterCheatN64 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    class ViewHolderWithoutDesc extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.sw_enable)
        SwitchCompat swEnable;

        /**
         * Holds the cheat's _index column value, not the adapter position; it is set in
         * onBindViewHolder.
         */
        int position;

        public ViewHolderWithoutDesc(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnCheckedChanged
        void onCheckedChanged(CompoundButton button, boolean checked) {
            // Passes the _index value stored at bind time together with the switch's new state.
            listener.onCheatToggled(position, checked);
        }
    }

    class ViewHolderWithDesc extends ViewHolderWithoutDesc {
        @BindView(R.id.tv_desc)
        TextView tvDesc;

        public ViewHolderWithDesc(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private Context context;
    private Cursor cursor;
    private SharedPreferences preferences;

    private CheatToggleListener listener;

    public AdapterCheatN64(Context c, SharedPreferences prefs, CheatToggleListener listener) {
        this.context = c;
        this.listener = listener;
        this.preferences = prefs;
    }

    public void swapCursor(Cursor cursor) {
        // A null cursor is allowed and shows an empty list.
        this.cursor = cursor;
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // View type 0 means a description is present, and 1 means it is empty or null.
        // onCreateViewHolder maps these to the two layouts.
        this.cursor.moveToPosition(position);
        String desc = StarfishUtils.getStringColumn(cursor, "desc");
        if (TextUtils.isEmpty(desc)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        String name = StarfishUtils.getStringColumn(cursor, "name");
        String desc = StarfishUtils.getStringColumn(cursor, "desc");
        int index = StarfishUtils.getIntColumn(cursor, "_index");

        String key = "Cheat" + index;
        // For example, _index 3 reads key Cheat3. A stored 1 means on; any other value, or a
        // missing key (which defaults to 0), means off.
        boolean enabled = 1 == preferences.getInt(key, 0);

        // Both holder types share this base class, so the cast fits either layout.
        ViewHolderWithoutDesc h = (ViewHolderWithoutDesc) holder;
        h.tvName.setText(name);
        h.position = index;
        h.swEnable.setChecked(enabled);

        // Only rows created with view type 0 have a description view.
        if (holder instanceof ViewHolderWithDesc) {
            ((ViewHolderWithDesc) holder).tvDesc.setText(desc);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater factory = LayoutInflater.from(context);
        switch (viewType) {
            case 0: {
                View view = factory.inflate(R.layout.item_cheat_n64_with_desc, parent, false);
                return new ViewHolderWithDesc(view);
            }
            case 1: {
                View view = factory.inflate(R.layout.item_cheat_n64_without_desc, parent, false);
                return new ViewHolderWithoutDesc(view);
            }
        }
        // Reached only for a view type other than 0 or 1, and getItemViewType returns neither.
        return null;
    }

    @Override
    public int getItemCount() {
        // Zero rows until swapCursor supplies a non-null cursor.
        return cursor == null ? 0 : cursor.getCount();
    }

    public interface CheatToggleListener {
        void onCheatToggled(int index, boolean enable);
    }
}
