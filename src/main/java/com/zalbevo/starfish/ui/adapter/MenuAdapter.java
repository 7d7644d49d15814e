/*
 * Lists quick-setting entries taken from a menu resource inflated into a private menu, with three
 * entries removed when the current emulator is the N64 one. Each row shows the entry's icon and
 * title. The sound, vibrate and stick-mode rows replace the title with the current preference and
 * mark the icon selected when that setting is active. A click on any row is passed to MenuListener
 * with the entry's item id, read from the holder kept in the row's tag.
 */
package com.zalbevo.starfish.ui.adapter;

import android.content.Context;
import androidx.appcompat.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableList;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.emulator.EmulatorN64;
import com.zalbevo.starfish.emulator.IEmulator;

import app.common.AppPrefs;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MenuAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * After these are removed, getCount, getItem and getItemId all read the trimmed menu, so
     * positions shift to match.
     */
    private static final List hiddenItemIds = ImmutableList.of(R.id.action_vibrate,
            R.id.action_stick_mode, R.id.action_super_button);
    private MenuListener listener;
    private Context context;
    private Menu menu;

    /**
     * Paired by index: the value at index k in vibrateValues is shown with vibrateNamesShort[k];
     * stick values and stickNames pair the same way.
     */
    private String[] vibrateNamesShort;
    private List vibrateValues;
    private String[] stickNames;
    private List stickValues;

    public MenuAdapter(Context context, MenuListener listener) {
        this.menu = new MenuBuilder(context);
        this.context = context;
        this.listener = listener;
        vibrateValues = Arrays.asList(context.getResources().getStringArray(R.array.vibrateModeValues));
        vibrateNamesShort = context.getResources().getStringArray(R.array.vibrateModeNamesShort);
        stickValues = Arrays.asList(context.getResources().getStringArray(R.array.stickModeValues));
        stickNames = context.getResources().getStringArray(R.array.stickModeNames);
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.quick_settting_common, menu);
        IEmulator emu = EmulatorFactory.getEmulator();
        if (emu != null && emu instanceof EmulatorN64) {
            // 在N64上隐藏这些菜单项
            for (Iterator iter = hiddenItemIds.iterator(); iter.hasNext(); ) {
                // The cast is needed because the raw list yields Object; it unboxes to the int id
                // that removeItem takes.
                menu.removeItem((Integer) iter.next());
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled: the holder tag and click listener are set only when a view is
        // created, while everything below is rebound for each position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qiuck_setting, null);
            convertView.setTag(new ViewHolder(convertView));
            convertView.setOnClickListener(this);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        MenuItem menuItem = menu.getItem(position);
        // Refreshed on every bind so a recycled row reports the entry it now shows when clicked.
        holder.itemId = menuItem.getItemId();
        holder.mIvIcon.setImageDrawable(menuItem.getIcon());
        holder.mTvTitle.setText(menuItem.getTitle());
        switch (menuItem.getItemId()) {
            case R.id.action_sound: {
                boolean isSoundEnabled = AppPrefs.isSoundEnabled(context);
                holder.mIvIcon.setSelected(isSoundEnabled);
                holder.mTvTitle.setText("声音 | " + (isSoundEnabled ? "开" : "关"));
                break;
            }
            case R.id.action_vibrate: {
                String vibrateMode = AppPrefs.getVibrate(context);
                // The icon counts as selected for any vibrate mode other than off.
                holder.mIvIcon.setSelected(!TextUtils.equals(vibrateMode, "off"));
                // The stored mode is turned into its short name through its position in
                // vibrateValues, e.g. the value at index 2 shows vibrateNamesShort[2].
                holder.mTvTitle.setText("震动 | " + vibrateNamesShort[vibrateValues.indexOf(vibrateMode)]);
                break;
            }
            case R.id.action_stick_mode:
                String stickMode = AppPrefs.getFixedMode(context);
                // Only the fixed mode marks the icon selected.
                holder.mIvIcon.setSelected(TextUtils.equals(stickMode, "fixed"));
                holder.mTvTitle.setText("按键|" + stickNames[stickValues.indexOf(stickMode)]);
                break;
            default:
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // With no listener, clicks are ignored.
        if (listener == null) {
            return;
        }
        // The tag set in getView holds the holder, so the click reports the item id last bound to
        // that row.
        ViewHolder holder = (ViewHolder) view.getTag();
        listener.onItemSelected(holder.itemId);
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    @Override
    public Object getItem(int position) {
        return menu.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The menu item id is used as the row id rather than the position.
        return menu.getItem(position).getItemId();
    }

    public interface MenuListener {
        void onItemSelected(int itemId);
    }

    class ViewHolder {
        int itemId;
        @BindView(R.id.iv_icon)
        ImageView mIvIcon;
        @BindView(R.id.tv_title)
        TextView mTvTitle;

        ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }


    }


}
