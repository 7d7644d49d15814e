/*
 * Lists emulator cheats in a RecyclerView, each row showing a name and a switch whose state comes
 * from the current emulator. Each item is a list of strings: index 0 is the display name and index
 * 1 the cheat code, which is stored on the switch as its tag. When the user flips a switch, the
 * holder either passes the code and new state to CheatListener.setCheatEnable, or resets the
 * switch and asks for a purchase. bindItem raises a binding flag around its own setChecked, so
 * that code-driven updates are not reported.
 */
package com.zalbevo.starfish.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.google.common.collect.Lists;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.emulator.IEmulator;

import app.common.WechatLogin;

import java.util.List;

public class AdapterCheat extends RecyclerView.Adapter<AdapterCheat.MyViewHolder> {
    private Context context;
    private List<List<String>> items;
    private CheatListener listener;

    public AdapterCheat(Context c, CheatListener listener) {
        this.listener = listener;
        this.context = c;
        this.items = Lists.newArrayList();
    }

    public void setItems(List<List<String>> items) {
        // A null list is ignored and the previous items stay shown.
        if (items == null)
            return;
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_cheat, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(MyViewHolder holder, int position) {
        List<String> item = items.get(position);
        holder.tvName.setText(item.get(0));
        holder.swEnable.setTag(item.get(1));
        holder.position = position;

        IEmulator emulator = EmulatorFactory.getEmulator();
        if (emulator == null) {
            // With no emulator, the switch keeps whatever state the recycled holder last had.
            return;
        }
        boolean enable = emulator.getCheatEnable(item.get(1));
        // The flag makes onCheckedChanged ignore the change that setChecked triggers below.
        holder.binding = true;
        holder.swEnable.setChecked(enable);
        holder.binding = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.sw_enable)
        SwitchCompat swEnable;

        /**
         * The adapter position from the last bind, used to decide whether a purchase is needed.
         */
        int position;
        boolean binding;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnCheckedChanged
        void onCheckedChanged(CompoundButton button, boolean checked) {
            if (binding) {
                return;
            }
            // every cheat after the first one requires a purchase
            if (1 <= position
                    && WechatLogin.isWechatBound(context)) {
                // For example, at position 2 with the WechatLogin check true, the switch is turned
                // back off and notifyPurchase is called. Position 0 always goes to setCheatEnable.
                button.setChecked(false);
                listener.notifyPurchase();
            } else {
                // The tag was set in bindItem to the item's code at index 1.
                String code = (String) button.getTag();
                listener.setCheatEnable(code, checked);
            }
        }
    }

    public interface CheatListener {
        /**
         * The url argument receives the cheat code taken from the switch tag.
         */
        void setCheatEnable(String url, boolean enable);
        void notifyPurchase();
    }
}
