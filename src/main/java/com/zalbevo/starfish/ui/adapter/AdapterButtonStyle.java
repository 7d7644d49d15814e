/*
 * Shows ButtonStyle entries in a RecyclerView, one item_button_style row per style with its name
 * and an icon image, and reports taps by style id. Each holder binds its own views and registers
 * itself as the row's click listener. bindStyle copies one style's name, id and image into a
 * holder for a position. setStyles replaces the backing list and redraws every row; until then the
 * list is empty.
 */
package com.zalbevo.starfish.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.Lists;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.sync.model.ButtonStyle;

import app.common.ImageHelper;

import java.util.List;

public class AdapterButtonStyle extends RecyclerView.Adapter<AdapterButtonStyle.ButtonStyleHolder> {

    public interface StyleSelectListener {
        void onStyleSelected(String id);
    }

    static class ButtonStyleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.iv_icon)
        ImageView ivIcon;

        /**
         * Rewritten on every bind so that a recycled holder reports the style it now shows, not
         * the one it was first created for.
         */
        public String styleId;
        private StyleSelectListener listener;

        ButtonStyleHolder(View itemView, StyleSelectListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is the one given to the adapter's constructor, passed through unchanged
            // by onCreateViewHolder.
            listener.onStyleSelected(styleId);
        }
    }

    private Context context;
    private List<ButtonStyle> styles;
    private StyleSelectListener listener;

    public AdapterButtonStyle(Context context, StyleSelectListener listener) {
        this.listener = listener;
        this.context = context;
        this.styles = Lists.newArrayList();
    }

    @Override
    public ButtonStyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_button_style, parent, false);
        ButtonStyleHolder holder = new ButtonStyleHolder(v, listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ButtonStyleHolder holder, int position) {
        bindStyle(holder, position);
    }

    public void bindStyle(ButtonStyleHolder holder, int position) {
        // position must lie in 0..getItemCount()-1. The list is read on each call, so it follows
        // the latest setStyles.
        ButtonStyle style = styles.get(position);
        holder.tvName.setText(style.name);
        holder.styleId = style.id;
        // The image is loaded into the icon view with the adapter's context.
        ImageHelper.loadImage(context, style.image, holder.ivIcon);
    }

    public void setStyles(List<ButtonStyle> styles) {
        // The given list is kept by reference, so later edits to it only show after another
        // notify.
        this.styles = styles;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }
}
