package com.zalbevo.starfish.ui.widget.dockview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.data.dock.DockColumn;
import com.zalbevo.starfish.data.dock.DockState;
import com.zalbevo.starfish.util.Logger;

/**
 * A horizontal row of cells, one per grid position, showing the duration of
 * each column of the dock state.
 */
public class DurationContainer extends LinearLayout implements View.OnClickListener {

    /**
     * Logging identifier.
     */
    private static final String TAG = Logger.makeTag(DurationContainer.class);

    /**
     * Listener notified when a cell is clicked.
     */
    private DurationListener listener;

    /**
     * Number of cells in this layout.
     */
    private int gridSize;

    /**
     * Last state set through {@link #setSB(DockState)}. Could be null.
     */
    private DockState state;

    /**
     * Color states showing the difference between enabled and disabled
     * cells.
     */
    private ColorStateList colorStates;

    public DurationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(DurationContainer.HORIZONTAL);
        // The first matching state wins. The empty array matches anything, so it must come last
        // and covers disabled cells.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colors = new int[]{
                Color.WHITE,
                ResourcesCompat.getColor(getResources(), com.zalbevo.starfish.R.color.colorPrimaryDark, null)
        };
        colorStates = new ColorStateList(states, colors);
    }

    /**
     * Replace the children with {@link #gridSize} new cells.
     */
    private void rebuildCells() {
        removeAllViews();
        for (int i = 0; i < gridSize; i++) {
            TextView textView = createCell();
            // The tag holds the cell's position for onClick.
            textView.setTag(i);
            textView.setOnClickListener(this);
            addView(textView);
        }
    }

    /**
     * Create a cell that takes an equal share of the width and the full
     * height.
     *
     * @return the created cell
     */
    private TextView createCell() {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setBackgroundResource(com.zalbevo.starfish.R.drawable.bg_border_1dp);
        ViewCompat.setBackgroundTintList(cell, colorStates);
        // Zero width with weight 1 splits the width equally. For example, 5 cells in 500 px get
        // 100 px each.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        cell.setLayoutParams(layoutParams);
        return cell;
    }

    /**
     * Capture click event and provide their tag to the interface.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The value passed is the cell's position from its tag, not a duration.
            listener.onDurationSelected((Integer) v.getTag());
        }
    }

    public void setGridSize(int gridSize) {
        // Cells are rebuilt only on a size change, and the last state is shown on them again.
        if (gridSize != this.gridSize) {
            this.gridSize = gridSize;
            rebuildCells();
            setSB(state);
        }
    }

    public void setListener(DurationListener listener) {
        this.listener = listener;
    }

    /**
     * Enable the cells indicated by the state object and ignore the rest.
     */
    public void setSB(DockState state) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            // Every cell starts disabled and blank. Only positions with a dock column get enabled.
            textView.setEnabled(false);
            textView.setText("");
        }
        this.state = state;
        if (this.state != null) {
            for (int i = 0; i < this.state.dockColumns.size(); i++) {
                DockColumn column = this.state.dockColumns.get(i);
                TextView view = (TextView) getChildAt(i);
                // getChildAt returns null past the last child. Dock columns beyond the cell count
                // are logged and not shown.
                if (view == null) {
                    Logger.log(TAG, "setSB error: %d is null", i);
                    break;
                }
                view.setEnabled(true);
                view.setText(String.valueOf(column.duration));
            }
        }
    }

    /**
     * Listener for clicks on the cells of this container.
     */
    public interface DurationListener {

        void onDurationSelected(int duration);
    }
}
