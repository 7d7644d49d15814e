package com.zalbevo.starfish.ui.widget.dockview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import androidx.core.view.ViewCompat;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.data.DrawableLoader;
import com.zalbevo.starfish.data.dock.DockColumn;
import com.zalbevo.starfish.data.dock.DockItem;
import com.zalbevo.starfish.data.dock.DockState;
import com.zalbevo.starfish.graphics.ButtonDrawables;
import com.zalbevo.starfish.util.GeometryUtil;
import com.zalbevo.starfish.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of cells onto which {@link DockItem}s are dragged. The first index of
 * the grid runs along the x axis, the second along the y axis. Rows are kept
 * compact while an item is dragged over the grid. A separate checkbox holds
 * whether the dock repeats.
 */
public class DockView extends FrameLayout {

    /**
     * Logging identifier.
     */
    private static final String TAG = Logger.makeTag(DockView.class);

    /**
     * Initial number of columns in the matrix.
     */
    private int columns = 3;

    /**
     * Initial number of rows in the matrix.
     */
    private int rows = 5;

    /**
     * Width of this view set at {@link #onLayout(boolean, int, int, int, int)}.
     * It is used to determine how large each cell should be.
     */
    private int width;

    /**
     * Height of this view set at {@link #onLayout(boolean, int, int, int, int)}.
     * It is used to determine how large each cell should be.
     */
    private int height;

    /**
     * Last state applied through {@link #setSB(DockState)}. Its column
     * durations are carried over by {@link #getSB()}. Could be null.
     */
    private DockState state;

    /**
     * Listener to notify when the dock changed.
     */
    private DockListener listener;

    /**
     * The two-level array to hold state.
     */
    private DockCell[][] cells;

    /**
     * The view that holds the repeating state.
     */
    private CheckBox repeatCheckbox;

    /**
     * The cell currently holding the dragged item.
     */
    private DockCell selectedCell;

    public DockView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Use the width and height to determine how large each object in each cell
     * should be.
     */
    private void layoutCells() {
        // Assumes at least one row, since cells[0] gives the cell count along y.
        if (cells != null) {
            // The first index runs along x, so cells.length sets the cell width. For example, 602
            // px over 5 gives 120 px cells, and the 2 px left at the edge belong to no cell.
            int columnWidth = width / cells.length;
            int rowHeight = height / cells[0].length;
            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[r].length; c++) {
                    Rect bounds = new Rect(r * columnWidth, c * rowHeight, (r + 1) * columnWidth, (c + 1) * rowHeight);
                    cells[r][c].setBounds(bounds);
                }
            }
        }
    }

    /**
     * Set the background color of every child of the parent view group.
     *
     * @param color the background color
     */
    private void setParentBackground(int color) {
        // This includes this view itself, since it is one of the parent's children.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setBackgroundColor(color);
            }
        }
    }

    /**
     * Set the {@link #selectedCell} to the cell at the provided row and column.
     * When {@link #selectedCell} is null, the new cell takes the item and is
     * dimmed; otherwise the selected cell is moved there.
     */
    private void selectCell(int row, int column, DockItem item) {
        // Nothing happens when the dragged item already sits in this cell.
        if (selectedCell == null || selectedCell != cells[row][column]) {
            if (selectedCell == null) {
                selectedCell = cells[row][column];
                selectedCell.setItem(item);
                selectedCell.setDimmed(true);
            } else {
                selectedCell.moveTo(cells[row][column]);
                selectedCell = cells[row][column];
            }
        }
    }

    /**
     * Shift the rows from firstRow to lastRow by one, either upward (towards
     * index 0) or downward.
     *
     * @param firstRow the start position
     * @param lastRow  the end position
     * @param up       move upward or downward
     */
    private void shiftRows(int firstRow, int lastRow, boolean up) {
        // Going up needs firstRow of at least 1, and going down needs lastRow of at most rows - 2.
        // Each loop starts at the end nearest the move, so every destination inside the range has
        // already been moved out. The row just outside the range loses what it held.
        if (up) {
            for (int r = firstRow; r <= lastRow; r++) {
                for (int c = 0; c < columns; c++) {
                    if (selectedCell == cells[r][c]) {
                        // The dragged item moves through selectCell so that selectedCell follows
                        // it.
                        clearSelectedCell(r - 1, c);
                    } else {
                        cells[r][c].moveTo(cells[r - 1][c]);
                        // moveTo discarded the dragged item's image in the destination. Clearing
                        // the selection lets the next selectCell create it again.
                        if (selectedCell == cells[r - 1][c]) {
                            selectedCell = null;
                        }
                    }
                }
            }
        } else {
            for (int r = lastRow; r >= firstRow; r--) {
                for (int c = 0; c < columns; c++) {
                    if (selectedCell == cells[r][c]) {
                        clearSelectedCell(r + 1, c);
                    } else {
                        cells[r][c].moveTo(cells[r + 1][c]);
                        if (selectedCell == cells[r + 1][c]) {
                            selectedCell = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Move the dragged item to the empty cell closest to the provided x, y by
     * calling {@link #selectCell(int, int, DockItem)}.
     * <p/>
     * When the point is over an occupied cell, rows are shifted with
     * {@link #shiftRows(int, int, boolean)} to free the first cell of that row,
     * and the item is moved there.
     */
    private void dragItemTo(DockItem item, int x, int y) {
        DockCell cell = cellAt(x, y);
        // This skips the case where the dragged item alone starts the pointer's row and the next
        // row is occupied at the pointer's column. advanceDrag skips the same case, so neither
        // step undoes the other.
        if (cell != null
                && !(selectedCell != null && selectedCell.column == 0 && selectedCell.row < rows - 1
                && selectedCell.row == cell.row && cells[cell.row + 1][cell.column].item != null)) {
            int minDistance = Integer.MAX_VALUE;
            // This local shadows the field; this.selectedCell is the cell holding the dragged
            // item.
            DockCell selectedCell = null;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    // The pointer is over another item, so a first cell is freed in its row
                    // instead of picking the nearest empty cell.
                    if (cells[r][c].item != null && cells[r][c] != this.selectedCell && cells[r][c].bounds.contains(x, y)) {
                        int nullRow = cells[r][c].row;
                        // Look back from the pointer's row for a row whose first cell is free.
                        // When that is the pointer's row itself, the shift range is empty and
                        // nothing moves.
                        for (int rI = nullRow; rI >= 0; rI--) {
                            if (cells[rI][0].item == null || this.selectedCell == cells[rI][0]) {
                                shiftRows(rI + 1, nullRow, true);
                                selectCell(cells[r][c].row, 0, item);
                                return;
                            }
                        }
                        // No earlier row is free but the last one is, so the rows from the
                        // pointer's row on move down one, freeing the pointer's row. When neither
                        // holds, the scan continues.
                        if (cells[rows - 1][0].item == null) {
                            shiftRows(cells[r][c].row, rows - 2, false);
                            selectCell(cells[r][c].row, 0, item);
                            return;
                        }
                    } else if (cells[r][c].item == null || this.selectedCell == cells[r][c]) {
                        int distance = GeometryUtil.distance(new Point(cells[r][c].bounds.centerX(), cells[r][c].bounds.centerY()), new Point(x, y));
                        if (distance < minDistance) {
                            minDistance = distance;
                            selectedCell = cells[r][c];
                        }
                        // At a row whose first cell is free, the nearest candidate so far, this
                        // one included, takes the item. Later rows are never considered.
                        if (c == 0) {
                            selectCell(selectedCell.row, selectedCell.column, item);
                            return;
                        }
                        break;
                    }
                }
            }
            if (selectedCell != null) {
                selectCell(selectedCell.row, selectedCell.column, item);
            }
        }
    }

    /**
     * Release the selection, either dropped or dragged out of the matrix, and
     * compact the rows afterwards.
     */
    private void releaseSelection(boolean dropped) {
        if (selectedCell != null) {
            if (dropped) {
                selectedCell.setDimmed(false);
                selectedCell = null;
                if (listener != null) {
                    listener.onDockChanged();
                }
            } else {
                // Dragged out, so the item leaves the grid entirely.
                selectedCell.setItem(null);
                selectedCell = null;
            }
            // This runs after the selection is cleared, so the released cell counts only by its
            // item.
            compactColumns();
        }
    }

    /**
     * Whether the state fits into a grid of the given size.
     *
     * @param dockState state to check, may be null
     * @param columns   number of columns in the grid
     * @param rows      number of rows in the grid
     * @return whether the state fits into the grid
     */
    private boolean canApplyState(DockState dockState, int columns, int rows) {
        // A null state fits any grid. For example, four dock columns of at most 3 items fit rows =
        // 5, columns = 3.
        boolean result = true;
        if (dockState != null) {
            if (rows < dockState.dockColumns.size()) {
                result = false;
            } else {
                for (DockColumn column : dockState.dockColumns) {
                    if (columns < column.items.size()) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Convert from view coordinates to the cell in the grid.
     *
     * @param x the x in view coordinates
     * @param y the y in view coordinates
     * @return the corresponding cell on x and y, or null
     */
    private DockCell cellAt(int x, int y) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                // Returns null for points in the leftover pixels past the last cell.
                if (cells[r][c].bounds.contains(x, y)) {
                    return cells[r][c];
                }
            }
        }
        return null;
    }

    /**
     * Shift rows up so that an empty row does not stay above a row that has
     * an item.
     */
    private void compactColumns() {
        // This is a single pass. With two empty rows in a row, only the second is filled, and the
        // first stays empty.
        for (int r = 0; r < rows - 1; r++) {
            if (cells[r][0].item == null || selectedCell == cells[r][0]) {
                if (cells[r + 1][0].item != null) {
                    shiftRows(r + 1, rows - 1, true);
                }
            }
        }
    }

    /**
     * Uncheck the repeat checkbox and remove the items from all cells.
     */
    private void clearItems() {
        if (cells != null) {
            // setRepeatCheckbox must have been called once the grid exists. Unchecking notifies
            // the listener when the box was checked.
            repeatCheckbox.setChecked(false);
            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[r].length; c++) {
                    cells[r][c].setItem(null);
                }
            }
        }
    }

    /**
     * Move the selected cell, if there is one, to the given position.
     */
    private void clearSelectedCell(int row, int column) {
        if (selectedCell != null) {
            selectCell(row, column, null);
        }
    }

    /**
     * Build the state of this view row by row, stopping at the first empty
     * row; each row ends at its first empty cell.
     */
    private DockState buildState() {
        DockState dockState = new DockState();
        if (cells != null) {
            // For example, rows [A,B,-], [C,-,-], [-,-,-] give two dock columns: [A,B] and [C].
            // The dragged, dimmed item is included.
            outer:
            for (int r = 0; r < cells.length; r++) {
                List<DockItem> dockItems = new ArrayList<>();
                for (int c = 0; c < cells[r].length; c++) {
                    DockItem item = cells[r][c].item;
                    if (item != null) {
                        dockItems.add(item);
                    } else {
                        if (c == 0) {
                            break outer;
                        } else {
                            break;
                        }
                    }
                }
                DockColumn column = new DockColumn(dockItems);
                dockState.dockColumns.add(column);
            }
        }
        return dockState;
    }

    /**
     * Called while an item is dragged over the view. Shifts the rows below the
     * first empty row up by one.
     *
     * @return whether rows were shifted
     */
    private boolean advanceDrag(int x, int y) {
        boolean changed = false;
        // This does at most one shift per call. The drag loop calls it until it returns false.
        for (int r = 0; r < rows - 1; r++) {
            // Leave the empty row in place while the pointer is over it and
            // the cell below the pointer is occupied.
            DockCell cell = cellAt(x, y);
            if (cells[r][0].item == null || selectedCell == cells[r][0]) {
                if (cells[r + 1][0].item != null) {
                    // This is the same case dragItemTo leaves alone.
                    if (cell != null && cell.row == r && cells[r + 1][cell.column].item != null) {
                        continue;
                    }
                    shiftRows(r + 1, rows - 1, true);
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    /**
     * Build a new grid of the given size, as long as the current state fits
     * into it, and put the current items back into the new grid.
     */
    public void setGridSize(int columns, int rows) {
        // The state is read before the old grid is cleared, so it can be put back.
        DockState dockState = getSB();
        // When the state does not fit, the grid keeps its old size and items.
        if (canApplyState(dockState, columns, rows)) {
            // The old grid is cleared first so that its image views leave this view before the
            // array is replaced.
            clearItems();
            this.columns = columns;
            this.rows = rows;
            // The row count comes first, and rows run along x.
            cells = new DockCell[this.rows][this.columns];
            for (int r = 0; r < this.rows; r++) {
                for (int c = 0; c < this.columns; c++) {
                    DockCell cell = new DockCell();
                    cell.row = r;
                    cell.column = c;
                    cells[r][c] = cell;
                }
            }
            // The bounds must be set before setItem, because setItem lays out the image view from
            // them.
            layoutCells();
            if (dockState != null) {
                for (int r = 0; r < dockState.dockColumns.size(); r++) {
                    DockColumn dockColumn = dockState.dockColumns.get(r);
                    for (int c = 0; c < dockColumn.items.size(); c++) {
                        DockItem dockItem = dockColumn.items.get(c);
                        cells[r][c].setItem(dockItem);
                    }
                }
                repeatCheckbox.setChecked(dockState.repeat);
            }
        }
    }

    /**
     * Get the dock state built from the view, or null when it is empty.
     */
    public DockState getSB() {
        DockState dockState = buildState();
        // Without a checkbox, the state never repeats.
        dockState.repeat = repeatCheckbox == null ? false : repeatCheckbox.isChecked();
        if (state != null) {
            // Durations are matched by position. Dock columns past the last applied state keep
            // their default.
            int sharedColumns = Math.min(state.dockColumns.size(), dockState.dockColumns.size());
            for (int i = 0; i < sharedColumns; i++) {
                dockState.dockColumns.get(i).duration = state.dockColumns.get(i).duration;
            }
        }
        // An empty grid gives null even when the repeat box is checked.
        return dockState.dockColumns.size() == 0 ? null : dockState;
    }

    /**
     * Accept drags of {@link DockItem}s, move the item while it is dragged
     * over the view and end the drag by calling
     * {@link #releaseSelection(boolean)}.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning false here stops further events for this drag until it ends.
                return event.getLocalState() instanceof DockItem;
            case DragEvent.ACTION_DRAG_ENTERED:
                setParentBackground(0x11000000);
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                int eventX = (int) event.getX();
                int eventY = (int) event.getY();
                DockItem dockItem = (DockItem) event.getLocalState();
                // Repeat until no row shifts, so the grid settles within one location event.
                do {
                    dragItemTo(dockItem, eventX, eventY);
                } while (advanceDrag(eventX, eventY));
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Leaving the view removes the dragged item.
                releaseSelection(false);
                setParentBackground(0);
                break;
            case DragEvent.ACTION_DROP:
                // After a drop the selection is cleared, so the later ACTION_DRAG_ENDED only
                // resets the background.
                releaseSelection(true);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                releaseSelection(false);
                setParentBackground(0);
                break;
        }
        return true;
    }

    /**
     * Store the new size of the view and lay out the cells again with
     * {@link #layoutCells()}.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stored for later setGridSize calls, which lay out new cells from these.
        width = right - left;
        height = bottom - top;
        layoutCells();
    }

    public void setListener(DockListener listener) {
        this.listener = listener;
    }

    /**
     * Set the checkbox holding the repeat state; the listener is notified
     * whenever it changes.
     */
    public void setRepeatCheckbox(CheckBox repeatCheckbox) {
        this.repeatCheckbox = repeatCheckbox;
        // This also fires for setChecked calls made by clearItems and setSB.
        this.repeatCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onDockChanged();
                }
            }
        });
    }

    /**
     * Copy data from provided data structure about state to view cells.
     *
     * @param state the state to show in this view
     */
    public void setSB(DockState state) {
        // A state that does not fit is ignored, and the listener is not notified.
        if (canApplyState(state, columns, rows)) {
            try {
                // A non-empty state needs the grid built by setGridSize first.
                clearItems();
                this.state = state;
                if (this.state != null) {
                    repeatCheckbox.setChecked(this.state.repeat);
                    for (int r = 0; r < this.state.dockColumns.size(); r++) {
                        List<DockItem> dockItems = this.state.dockColumns.get(r).items;
                        for (int c = 0; c < dockItems.size(); c++) {
                            DockItem item = dockItems.get(c);
                            cells[r][c].setItem(item);
                        }
                    }
                }
            } finally {
                // The listener is notified even when placing the items throws.
                if (listener != null) {
                    listener.onDockChanged();
                }
            }
        }
    }

    /**
     * Listener for changes of this dock view.
     */
    public interface DockListener {

        /**
         * When dock view changed, call this to notify.
         */
        void onDockChanged();
    }

    /**
     * Smallest element in the view. A dock cell is a rectangular box that
     * may show one item.
     */
    private class DockCell {

        /**
         * The bounds of this cell inside the view.
         */
        private Rect bounds;

        /**
         * Whether the image view is dimmed.
         */
        boolean dimmed;

        /**
         * Row and column of the cell at in the matrix.
         */
        int row, column;

        /**
         * Item shown in this cell.
         */
        DockItem item;

        /**
         * View showing the item of this cell.
         */
        ImageView imageView;

        public DockCell() {
        }

        /**
         * Set the bounds; the image view is only updated when they changed.
         */
        public void setBounds(Rect bounds) {
            setBounds(bounds, false);
        }

        /**
         * Set the bounds with a flag to force the image view to be laid out
         * again even when the bounds did not change.
         */
        public void setBounds(Rect bounds, boolean force) {
            // When nothing changed, the image view keeps its layout params.
            if (this.bounds == null || !this.bounds.equals(bounds) || force) {
                this.bounds = bounds;
                if (imageView != null) {
                    // BaseCardView.LayoutParams extends FrameLayout.LayoutParams. The margins
                    // place the image at the cell's top-left corner.
                    FrameLayout.LayoutParams layoutParams = new BaseCardView.LayoutParams(bounds.width(),
                            bounds.height());
                    layoutParams.topMargin = bounds.top;
                    layoutParams.leftMargin = bounds.left;
                    imageView.setLayoutParams(layoutParams);
                }
            }
        }

        public void setItem(DockItem item) {
            this.item = item;
            if (imageView != null) {
                if (imageView.getParent() != null) {
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                    // Replacing the image also resets the dim state, so a new image starts fully
                    // opaque.
                    this.dimmed = false;
                    this.imageView = null;
                }
            }
            if (item != null) {
                imageView = new ImageView(getContext());
                switch (item.type) {
                    case 0:
                        // A buttonId of -1 shows the generic button image.
                        if (-1 == item.buttonId) {
                            imageView.setImageResource(R.drawable.button_none);
                        } else {
                            imageView.setImageDrawable(ButtonDrawables.getDrawable(getContext(), item.buttonId, 0));
                        }
                        break;
                    case 1:
                        imageView.setImageDrawable(DrawableLoader.load(getResources(), item.icon));
                        break;
                }
                DockView.this.addView(imageView);
                // Forced, because the new image view has no layout params yet.
                setBounds(bounds, true);
            }
        }

        /**
         * Move this cell to the destination cell.
         */
        public void moveTo(DockCell cell) {
            // Whatever the destination held is discarded.
            cell.setItem(null);
            cell.imageView = imageView;
            cell.item = item;
            cell.setDimmed(dimmed);
            if (cell.imageView != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cell.imageView.getLayoutParams();
                params.leftMargin = cell.bounds.left;
                params.topMargin = cell.bounds.top;
                cell.imageView.setLayoutParams(params);
                // The image view is handed over, not recreated. It starts visually at the source
                // and slides to the destination. For example, source center x 60 and destination
                // 180 give translationX -120, which animates to 0 over 300 ms.
                cell.imageView.setTranslationX(bounds.centerX() - cell.bounds.centerX());
                cell.imageView.setTranslationY(bounds.centerY() - cell.bounds.centerY());
                ViewCompat.animate(cell.imageView).translationX(0).translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(300).start();
            }
            // The source is left empty.
            this.imageView = null;
            this.item = null;
            this.dimmed = false;
        }

        public void setDimmed(boolean dimmed) {
            this.dimmed = dimmed;
            if (imageView != null) {
                // A dimmed item shows at 30 % opacity.
                ViewCompat.setAlpha(imageView, dimmed ? 0.3f : 1.0f);
            }
        }
    }
}
