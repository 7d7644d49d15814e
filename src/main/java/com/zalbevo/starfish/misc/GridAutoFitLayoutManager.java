/*
 * Provides a RecyclerView grid layout manager that fits as many fixed-size columns as the
 * available space allows, with a minimum of one. The constructor starts GridLayoutManager at one
 * span and stores the column width. Each layout pass recomputes the span count only when the width
 * was changed or the view's size differs from the last computed pass, then delegates to the normal
 * grid layout.
 */
package com.zalbevo.starfish.misc;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;

public class GridAutoFitLayoutManager extends GridLayoutManager {

    private boolean spanDirty = true;
    private int columnWidth;
    private int lastWidth, lastHeight;

    public GridAutoFitLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(computeColumnWidth(context, columnWidth));
    }

    /**
     * A non-positive width falls back to 48dp converted to pixels with the current display
     * metrics; at density 2.0 that gives 96 px.
     */
    private int computeColumnWidth(Context context, int columnWidth) {
        if (columnWidth <= 0) {
            columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    context.getResources().getDisplayMetrics());
        }
        return columnWidth;
    }

    private void setColumnWidth(int newColumnWidth) {
        // Non-positive or unchanged widths are ignored, so spanDirty is set only when the span
        // could actually change.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            spanDirty = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();
        // Recomputation waits until the view has a real size; lastWidth and lastHeight change only
        // here, so an unmeasured pass keeps the old span and is retried on the next layout.
        if ((spanDirty || width != lastWidth || height != lastHeight) && columnWidth > 0 && width > 0 && height > 0) {
            int span = 1;
            int totalSpace;
            // A vertical grid lays its spans across the width and a horizontal one down the
            // height, so the padded extent on that axis is used.
            if (getOrientation() == OrientationHelper.VERTICAL) {
                totalSpace = width - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = height - getPaddingTop() - getPaddingBottom();
            }
            // Integer division floors, so 1000 px of space with 96 px columns gives 10 spans;
            // space smaller than one column, or negative after padding, still gives 1.
            span = Math.max(span, totalSpace / columnWidth);
            setSpanCount(span);
            spanDirty = false;
            lastWidth = width;
            lastHeight = height;
        }
        super.onLayoutChildren(recycler, state);
    }
}
