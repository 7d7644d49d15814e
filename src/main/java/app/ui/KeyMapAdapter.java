/*
 * Shows one focusable text row per platform, built from a fixed list of game types. A row's alpha
 * is set to full when it gains focus and to a dimmed alpha when it loses it. When a row gains
 * focus, its platform is reported to the selection listener. The adapter remembers the most
 * recently focused row as the selected view unless selection is locked. The first bind of position
 * 0 also reports an initial platform before any focus arrives.
 */
package app.ui;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.zalbevo.starfish.R;

import app.common.StarfishUtils;

import com.google.common.base.Predicate;

import java.util.List;

/**
 * adapter for platform selection
 */

public class KeyMapAdapter extends RecyclerView.Adapter implements FocusableViewHolder.OnItemFocusListener {

    public interface PlatformSelectionListener {
        void onPlatformSelected(String platform);
    }

    /**
     * Built once at class load from getGameTypes, keeping its order. It drops emulator types and
     * any name that resolveGameType maps to a different name. Adapter positions index straight
     * into this immutable list.
     */
    private static final List platforms = ImmutableList.copyOf(
            Iterables.filter(StarfishUtils.getGameTypes(), new Predicate() {
                @Override
                public boolean apply(Object o) {
                    String platform = (String) o;
                    // skip platforms in the getGamepadEmulators() set and alias names
                    return !StarfishUtils.getGamepadEmulators().contains(platform) && StarfishUtils.resolveGameType(platform).equals(platform);
                }
            }));
    /**
     * Null until position 0 is first bound or a row gains focus while unlocked. After that it
     * holds the last such item view.
     */
    private View selectedView;
    private PlatformSelectionListener listener;
    /**
     * While true, focus still reports the platform and updates alpha, but selectedView stays where
     * it was.
     */
    private boolean selectionLocked = false;
    private float unselectedAlpha;

    public KeyMapAdapter(Context context, PlatformSelectionListener listener) {
        this.listener = listener;
        // Passing base and pbase of 1 returns the resource fraction unscaled, so it can be used
        // directly as an alpha between 0 and 1.
        unselectedAlpha = context.getResources().getFraction(R.fraction.tv_action_text_alpha_unselected, 1, 1);
    }

    @Override
    public void onItemFocusChanged(FocusableViewHolder vh, boolean focused) {
        if (focused) {
            listener.onPlatformSelected((String) platforms.get(vh.getAdapterPosition()));
        }
        // Alpha is updated before the lock check, so focus visuals still change while selection is
        // locked.
        vh.itemView.setAlpha(focused ? 1.0f : unselectedAlpha);
        if (selectionLocked) {
            return;
        }
        selectedView = vh.itemView;
    }

    public void bindPlatform(FocusableViewHolder vh, int position) {
        TextView textView = (TextView) vh.itemView;
        textView.setMaxLines(1);
        int viewHeight = StarfishUtils.dpToPx(textView.getContext(), 30.0f);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.tv_action_text_color));
        textView.setAlpha(unselectedAlpha);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Together with one line and a fixed 30dp height, this shrinks the text uniformly from
        // 65sp down to 1sp in 1sp steps until the label fits.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 1, 65, 1, TypedValue.COMPLEX_UNIT_SP);
        // The "GB" entry gets a combined family label instead of the name looked up from its type.
        if ("GB".equals(platforms.get(position))) {
            textView.setText("GBA/GBC/GB");
        } else {
            textView.setText(StarfishUtils.getGameTypeName(textView.getContext(), (String) platforms.get(position)));
        }

        // initial selected view
        if (selectedView == null && position == 0) {
            // Runs only while nothing has been selected yet. Position 0 is shown at full alpha and
            // reported, so the listener has a platform as soon as the list first binds.
            textView.setAlpha(1.0f);
            selectedView = textView;
            listener.onPlatformSelected((String) platforms.get(0));
        }
    }

    @Override
    public FocusableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An AppCompatTextView satisfies the TextView cast in FocusableViewHolder and supports the
        // auto-size calls made in bindPlatform. viewType is ignored because all rows are the same
        // kind.
        AppCompatTextView textView = new AppCompatTextView(parent.getContext());
        return new FocusableViewHolder(textView, this);
    }

    @Override
    public int getItemCount() {
        return platforms.size();
    }

    public View getSelectedView() {
        return selectedView;
    }

    public void setSelectionLocked(boolean selectionLocked) {
        this.selectionLocked = selectionLocked;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPlatform((FocusableViewHolder) holder, position);
    }
}
