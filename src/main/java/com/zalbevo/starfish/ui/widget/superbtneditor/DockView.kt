/*
 * Shows the item groups of the currently selected super button as a grid of image cells, and lets
 * a dragged SuperButtonItem be previewed and dropped into it. Grid size and selected button come
 * from an activity-scoped SuperButtonViewModel: size changes rebuild the cell array through
 * resizeGrid, and button changes refill it through applyItemGroups. During a drag, onDragEvent
 * moves a dimmed preview held in selectedCell with moveItemTo and closes gaps with tryShiftRow. A
 * drop writes the grid back to the view model as item groups, while an exit or end removes the
 * preview. Each DockCell owns at most one ImageView added to this layout and hands it over,
 * animated, when content moves between cells.
 */
package com.zalbevo.starfish.ui.widget.superbtneditor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import androidx.leanback.widget.BaseCardView
import androidx.fragment.app.FragmentActivity
import androidx.core.view.ViewCompat
import android.util.AttributeSet
import android.view.DragEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import app.common.Logger
import app.common.StarfishUtils
import app.overlay.ControllerLayouts
import app.view.ViewExtensionsKt.findActivityLifecycle
import app.view.ViewExtensionsKt.findActivity
import model.ButtonEntry
import model.ItemGroup
import model.SuperButtonItem
import com.zalbevo.starfish.ui.vm.SuperButtonViewModel
import com.zalbevo.starfish.ui.vm.SuperButtonViewModel.ButtonSize
import gamepad.ButtonResolver.Button2
import gamepad.ButtonResolver.InputType

/**
 * Grid of cells that super button items can be dragged into.
 * Row i spans the i-th horizontal slice, column j the j-th vertical slice of a row.
 */
class DockView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Activity-scoped, so it shares state with other views of the same activity; it is set in
     * onAttachedToWindow, so every method that uses it needs the view attached first.
     */
    private lateinit var mViewModel: SuperButtonViewModel

    /**
     * Size from the last onLayout, divided among the cells by layoutCells; 0 before the first
     * layout.
     */
    private var width: Int = 0
    private var height: Int = 0

    /**
     * Set only by resizeGrid; both stay 0, and cells stays empty, until a button size is observed.
     */
    private var rows: Int = 0
    private var columns: Int = 0

    /**
     * Indexed cells[row][column] and replaced whole on each resize.
     */
    private var cells: Array<Array<DockCell>> = arrayOf()

    /**
     * Cell showing the dimmed preview of the dragged item, or null when there is none; shiftRows,
     * selectCell and finishDrag treat null as nothing to move or remove.
     */
    private var selectedCell: DockCell? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mViewModel =
            ViewModelProviders.of(findActivity(this) as FragmentActivity).get(
                SuperButtonViewModel::class.java
            )
        mViewModel.buttonSize.observe({ findActivityLifecycle(this)!! }) { setGridMode(it!!) }
        // If applyItemGroups runs while rows and columns are still 0, any button with items makes
        // it request LARGE, and the resulting resizeGrid fills the cells from the view model.
        mViewModel.selectedButton.observe({ findActivityLifecycle(this)!! }) { applyItemGroups(it!!) }
    }

    override fun onDragEvent(event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                val item = event.localState
                // Returning false for any other local state opts this view out of the rest of that
                // drag, which lets later branches cast localState to SuperButtonItem.
                return item is SuperButtonItem
            }
            DragEvent.ACTION_DRAG_ENTERED -> {
                // Tints every child of the parent, this view included, with a faint translucent
                // black while the drag is over the dock.
                setParentBackgroundColor(0x11000000)
            }

            DragEvent.ACTION_DRAG_LOCATION -> {
                val x: Int = event.x.toInt()
                val y: Int = event.y.toInt()
                var shifted: Boolean
                // Each row shift moves content under the pointer, so the preview is placed again
                // and the loop repeats until tryShiftRow finds nothing more to pull in.
                do {
                    moveItemTo(event.localState as SuperButtonItem, x, y)
                    shifted = tryShiftRow(x, y)
                } while (shifted)
            }
            DragEvent.ACTION_DROP -> {
                // finishDrag clears selectedCell, so the ACTION_DRAG_ENDED that follows the drop
                // returns early instead of removing the dropped item.
                finishDrag(true)
                return true
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                // Removes the preview if no drop committed it.
                finishDrag(false)
                setParentBackgroundColor(Color.TRANSPARENT)
            }
            DragEvent.ACTION_DRAG_EXITED -> {
                // Leaving the dock discards the preview; the next location event after re-entering
                // creates a new one.
                finishDrag(false)
                setParentBackgroundColor(Color.TRANSPARENT)
            }
        }
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        width = right - left
        height = bottom - top
        layoutCells()
    }

    private fun layoutCells() {
        // set cell bounds
        val thisCellWidth: Int = width / cells.size
        // Width is split by row count and height by column count, so row i sets the x range and
        // column j the y range. Example: a 600x500 view with 5 rows and 3 columns gives 120x166
        // cells, and cells[2][1] gets Rect(240, 166, 360, 332); integer division leaves any
        // remainder unused at the right and bottom.
        val thisCellHeight: Int = height / cells[0].size
        for (i in cells.indices) {
            for (j in cells[i].indices) {
                cells[i][j].applyBounds(
                    Rect(
                        thisCellWidth * i, thisCellHeight * j,
                        thisCellWidth * (i + 1), thisCellHeight * (j + 1)
                    )
                )
            }
        }
    }

    /**
     * Moves rows startRow..endRow one step toward index 0 when down is true, otherwise one step
     * toward the last index. The row receiving the first moved row loses its content, because
     * moveContentTo clears the destination.
     */
    private fun shiftRows(startRow: Int, endRow: Int, down: Boolean) {
        if (down) {
            // Ascending order empties row i-1 before row i moves into it; the other branch runs
            // descending for the same reason.
            for (i in startRow..endRow) {
                for (j in 0 until columns) {
                    // The preview is not copied like other content: selectCell moves it through
                    // placeItem so selectedCell follows it to the new row.
                    if (selectedCell === cells[i][j]) {
                        selectCell(i - 1, j)
                        continue
                    }
                    cells[i][j].moveContentTo(cells[i - 1][j])
                    // The preview was just overwritten, since moveContentTo removes the
                    // destination's view, so the selection is dropped and the next moveItemTo
                    // creates a new preview. This happens when the selected cell is in the row
                    // just before startRow.
                    if (selectedCell === cells[i - 1][j]) {
                        selectedCell = null
                    }
                }
            }
        } else {
            for (i in endRow downTo startRow) {
                for (j in 0 until columns) {
                    if (selectedCell === cells[i][j]) {
                        selectCell(i + 1, j)
                        continue
                    }
                    cells[i][j].moveContentTo(cells[i + 1][j])
                    if (selectedCell === cells[i + 1][j]) {
                        selectedCell = null
                    }
                }
            }
        }
    }

    private fun syncItemsToViewModel() {
        // Writes to the entry of the currently selected super type and does nothing if the view
        // model has none; value!! throws if the entry holds no button.
        val entry: MutableLiveData<ButtonEntry> = mViewModel.buttonsByType[mViewModel.selectedSuper.value] ?: return
        val button: ButtonEntry = entry.value!!
        button.itemGroups = buildItemGroups()
        // Reassigns the same mutated object so LiveData observers are notified.
        entry.value = button
    }

    /**
     * Returns the first cell whose bounds hold the point, or null outside the grid; bounds!! needs
     * layoutCells to have run.
     */
    private fun cellAt(x: Int, y: Int): DockCell? {
        for (i in 0 until rows) {
            for (j in 0 until columns) {
                if (cells[i][j].bounds!!.contains(x, y)) {
                    return cells[i][j]
                }
            }
        }
        return null
    }

    /**
     * Tests the content now in the cells, as built by buildItemGroups. Example: groups of 4 and 2
     * items do not fit 3 columns and 5 rows, because 4 > 3.
     */
    private fun canFit(newColumnCount: Int, newRowCount: Int): Boolean {
        val itemGroups: List<ItemGroup> = buildItemGroups()
        if (newRowCount < itemGroups.size) return false
        for (row in itemGroups) {
            if (newColumnCount < row.items.size) return false
        }
        return true
    }

    /**
     * Builds one group per row, read from column 0 up to the first empty cell, so items after a
     * gap in a row are left out; a row with an empty column 0 ends the scan and drops all later
     * rows. Example: rows [A,B,_], [C,_,_], [_,_,_] give [[A,B],[C]]. A preview cell's item is
     * included.
     */
    private fun buildItemGroups(): List<ItemGroup> {
        val groups: MutableList<ItemGroup> = ArrayList<ItemGroup>()
        cellLoop@ for (i in cells.indices) {
            val items: MutableList<SuperButtonItem> = ArrayList<SuperButtonItem>()
            for (j in cells[i].indices) {
                val item: SuperButtonItem? = cells[i][j].item
                if (item != null) {
                    items.add(item)
                } else {
                    if (j == 0) {
                        break@cellLoop
                    }
                    break
                }
            }
            groups.add(ItemGroup(items))
        }
        return groups
    }

    /**
     * Removes all cells' items. Does not affect the ViewModel.
     */
    private fun clearCells() {
        for (i in cells.indices) {
            for (j in cells[i].indices) {
                cells[i][j].setItem(null)
            }
        }
    }


    /**
     * On success the preview becomes a normal item and the grid is saved; on failure the preview
     * is removed. Either way the selection is cleared and compactRows pulls later rows into any
     * empty row. Does nothing when there is no preview.
     */
    private fun finishDrag(success: Boolean) {
        if (selectedCell == null) return
        if (success) {
            selectedCell!!.setDimmed(false)
            syncItemsToViewModel()
            // Updates the enabled flag from the saved content.
            requestDefaultGrid()
        } else {
            selectedCell!!.setItem(null)
        }
        selectedCell = null
        compactRows()
    }

    private fun moveItemTo(item: SuperButtonItem, x: Int, y: Int) {
        val cellHit: DockCell = cellAt(x, y) ?: return


        if (selectedCell != null) {
            // Keeps the preview in place while the pointer is on the selected cell's row and the
            // next row holds an item in the pointer's column, the same case tryShiftRow skips.
            if (selectedCell!!.column == 0 && selectedCell!!.row < rows - 1
                && selectedCell!!.row == cellHit.row && cells[cellHit.row + 1][cellHit.column].item != null
            ) return
        }

        var leastDistance: Int = Integer.MAX_VALUE
        var nearest: DockCell? = null

        // Find if we're currently in any cell
        for (row in 0 until rows) {
            // Each row offers only its first free slot (empty or holding the preview) as a
            // candidate, while hovering over an occupied cell inserts a new row instead.
            for (column in 0 until columns) {
                val cell: DockCell = cells[row][column]
                if (cell.item != null && cell !== selectedCell) {
                    if (cell.bounds!!.contains(x, y)) {
                        // We're currently in this cell, find first open position
                        for (open in row downTo 0) {
                            // Looks back from the hovered row for a row that starts empty or with
                            // the preview, pulls rows open+1..row one step toward index 0 to free
                            // the hovered row, and puts the preview at its column 0.
                            if (cells[open][0].item == null || selectedCell === cells[open][0]) {
                                shiftRows(open + 1, row, true)
                                placeItem(cell.row, 0, item)
                                return
                            }
                        }
                        // Otherwise, the last row must be free at column 0 so that the hovered row
                        // through rows-2 can move up one step; with no room at all, the scan goes
                        // on.
                        if (cells[rows - 1][0].item == null) {
                            shiftRows(cell.row, rows - 2, false)
                            placeItem(cell.row, 0, item)
                            return
                        }
                        continue
                    }

                }
                // Keeps the candidate whose center is nearest the pointer.
                if (cell.item == null || selectedCell === cell) {
                    val pos = Point(cell.bounds!!.centerX(), cell.bounds!!.centerY())
                    val dist: Int = StarfishUtils.distance(pos, Point(x, y))
                    if (dist < leastDistance) {
                        leastDistance = dist
                        nearest = cell
                    }
                    // A free column 0 ends the scan, and the preview goes to the nearest candidate
                    // so far, not necessarily this cell. Example: with rows [A,B,_] and [C,_,_]
                    // and row 2 empty, the candidates are (0,2), (1,1) and (2,0).
                    if (column == 0) {
                        placeItem(nearest!!.row, nearest!!.column, item)
                        return
                    }
                    // Later columns of this row are skipped, so only the slot right after a row's
                    // last item can be chosen.
                    break
                }
            }
        }
        // Reached when no row starts free, so the nearest row-end slot is used.
        if (nearest != null) placeItem(nearest!!.row, nearest!!.column, item)
    }

    private fun compactRows() {
        // When a row starts empty (or with the selected cell), pull the following rows into it
        for (i in 0 until rows - 1) {
            if (cells[i][0].item == null || selectedCell === cells[i][0]) {
                // Check to see if something can be shifted into this cell
                if (cells[i + 1][0].item == null) continue
                // Moves every later row one step toward index 0, so the gap closes and the last
                // row becomes empty.
                shiftRows(i + 1, rows - 1, true)
            }
        }
    }

    /**
     * Same gap closing as compactRows, but only one shift per call, so onDragEvent can place the
     * preview again between shifts; returns true only when a shift happened.
     */
    private fun tryShiftRow(x: Int, y: Int): Boolean {
        for (i in 0 until rows - 1) {
            val cellHit = cellAt(x, y)
            if (cells[i][0].item == null || selectedCell === cells[i][0]) {

                // No shifting while the pointer is on this row above an occupied cell of the next row
                if (cellHit != null && cellHit.row == i &&
                    cells[i + 1][cellHit.column].item != null
                ) continue

                // Check to see if something can be shifted into this cell
                if (cells[i + 1][0].item != null) {
                    shiftRows(i + 1, rows - 1, true)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Moves the existing preview to (row, col); without a preview it does nothing, so it never
     * creates one.
     */
    private fun selectCell(row: Int, col: Int) {
        if (selectedCell == null) return
        placeItem(row, col, null)
    }

    /**
     * Moves the selected cell's content to the given cell. If no cell is selected yet, the given
     * cell becomes the selected one and shows the given item dimmed.
     *
     * @param row row of the target cell
     * @param column column of the target cell
     * @param contentsOfHoveredCell item shown in the target cell when nothing is selected yet
     */
    private fun placeItem(row: Int, column: Int, contentsOfHoveredCell: SuperButtonItem?) {
        // Are we dragging over the original cell?
        if (selectedCell != null && selectedCell === cells[row][column]) return

        if (selectedCell == null) {
            selectedCell = cells[row][column]
            selectedCell!!.setItem(contentsOfHoveredCell)
            selectedCell!!.setDimmed(true)
        } else {
            // moveContentTo hands over the preview's view and dimmed state and empties the old
            // cell; anything already in the target is removed.
            selectedCell!!.moveContentTo(cells[row][column])
            selectedCell = cells[row][column]
        }
    }

    /**
     * SMALL is 3 columns by 5 rows and LARGE is 6 by 10; other sizes leave the grid unchanged.
     */
    private fun setGridMode(size: ButtonSize) {
        when (size) {
            ButtonSize.SMALL -> {
                resizeGrid(3, 5)
            }
            ButtonSize.LARGE -> {
                resizeGrid(6, 10)
            }
            else -> {
            }
        }
    }

    private fun resizeGrid(newColumnCount: Int, newRowCount: Int) {
        // A size too small for the current content is ignored.
        if (!canFit(newColumnCount, newRowCount)) return
        // The old cells' ImageViews are children of this layout, so they are removed before the
        // array is replaced.
        clearCells()
        columns = newColumnCount
        rows = newRowCount
        cells = Array(rows) { rowIndex ->
            Array(columns) { columnIndex ->
                DockCell().apply {
                    row = rowIndex
                    column = columnIndex
                }
            }
        }
        layoutCells()
        // The new cells are filled from the view model's selected button, not from the old cells,
        // so content that was never saved is dropped.
        val itemGroups = mViewModel.selectedButton?.value?.itemGroups ?: return
        for ((i, itemGroup) in itemGroups.withIndex()) {
            for ((j, item) in itemGroup.items.withIndex()) {
                cells[i][j].setItem(item)
            }
        }
    }

    private fun requestDefaultGrid() {
        // The view model's enabled flag tracks whether the current content fits the small 3x5
        // grid.
        mViewModel.enabled.value = canFit(3, 5)
    }

    private fun setParentBackgroundColor(color: Int) {
        // Does nothing when the parent is not a ViewGroup.
        val dockParent = parent as? ViewGroup ?: return
        val counts = dockParent.childCount
        for (i in 0 until counts) {
            val child = dockParent.getChildAt(i)
            child.setBackgroundColor(color)
        }
    }

    /**
     * Shows the item groups of the given button, switching to the large grid if they don't fit.
     */
    private fun applyItemGroups(superButton: ButtonEntry) {
        // Finds the group with the most items by hand; maxItems is 0 for an empty list.
        val length: Int = superButton.itemGroups.size
        val iterator = superButton.itemGroups.iterator()
        var max
                : ItemGroup? = null
        if (iterator.hasNext()) {
            max = iterator.next()
            if (iterator.hasNext()) {
                var maxSize: Int = max.items.size
                do {
                    val group: ItemGroup = iterator.next()
                    val currentSize: Int = group.items.size
                    if (maxSize < currentSize) {
                        max = group
                        maxSize = currentSize
                    }
                } while (iterator.hasNext())
            }
        }
        val maxItems: Int = max?.items?.size ?: 0
        // Example: groups of 2 and 4 items in the 3-column small grid fail because 4 > 3, so LARGE
        // is requested, and its observer's resizeGrid loads the groups instead.
        if (maxItems <= columns && length <= rows) {
            clearCells()
            for ((i, itemGroup) in superButton.itemGroups.withIndex()) {
                for ((j, item) in itemGroup.items.withIndex()) {
                    cells[i][j].setItem(item)
                }
            }
            // Asks for a redraw on the next animation frame.
            ViewCompat.postInvalidateOnAnimation(this)
            requestDefaultGrid()
        } else {
            mViewModel.buttonSize.value = ButtonSize.LARGE
        }
    }

    /**
     * Represents a column-row pair and maintains an ImageView that displays the underlying button.
     */
    private inner class DockCell {
        /**
         * While set, a child of the enclosing DockView; moveContentTo passes it to another cell
         * without removing it from the layout.
         */
        private var imageView: ImageView? = null
        /**
         * Pixel rectangle from layoutCells; null until the first layout.
         */
        var bounds: Rect? = null
            private set
        var item: SuperButtonItem? = null
            private set
        private var dimmed = false
        var row = 0
        var column = 0

        /**
         * Sets the cell bounds and positions the cell's ImageView in them.
         *
         * @param newRect desired bounds in pixels
         */
        fun applyBounds(newRect: Rect?, force: Boolean = false) {
            // force reapplies equal bounds, so a newly created ImageView still gets positioned.
            if (bounds != null && bounds == newRect && !force) return // no change
            bounds = newRect
            if (imageView == null) return
            // BaseCardView.LayoutParams extends FrameLayout.LayoutParams, and the view is placed
            // by its top and left margins.
            val lp: FrameLayout.LayoutParams = BaseCardView.LayoutParams(newRect!!.width(), newRect.height())
            lp.topMargin = newRect.top
            lp.leftMargin = newRect.left
            imageView!!.layoutParams = lp
        }

        fun setDimmed(dimmed: Boolean) {
            this.dimmed = dimmed
            // Dimmed content, such as the drag preview, is drawn at 30% opacity.
            imageView?.alpha = if (dimmed) 0.3f else 1.0f
        }

        /**
         * Hands this cell's view, item and dim state to destinationCell after removing its
         * previous content, and leaves this cell empty without taking the view out of the layout.
         */
        fun moveContentTo(destinationCell: DockCell) {
            destinationCell.setItem(null)
            destinationCell.imageView = imageView
            destinationCell.item = item
            destinationCell.setDimmed(dimmed)

            // Position the view at the destination cell
            if (destinationCell.imageView != null) {
                val lp = destinationCell.imageView!!.layoutParams as FrameLayout.LayoutParams
                lp.leftMargin = destinationCell.bounds!!.left
                lp.topMargin = destinationCell.bounds!!.top
                destinationCell.imageView!!.layoutParams = lp

                //  The ImageView thinks it's at the new destination, but now simply translate it to look
                //  like it's still at this cell, i.e. negate the difference.
                val dx: Float = bounds!!.centerX() - destinationCell.bounds!!.centerX().toFloat()
                val dy: Float = bounds!!.centerY() - destinationCell.bounds!!.centerY().toFloat()
                // Example: moving from a cell centered at (60, 83) to one centered at (180, 83)
                // starts the view at translationX -120 and slides it to 0 over 300 ms.
                destinationCell.imageView!!.translationX = dx
                destinationCell.imageView!!.translationY = dy

                // Then animate back to no translation
                ViewCompat.animate(destinationCell.imageView as ImageView)
                    .translationX(0f)
                    .translationY(0f)
                    .setInterpolator(DecelerateInterpolator())
                    .setDuration(300)
                    .start()
            }
            // Cleared without removing the view, which now belongs to destinationCell.
            imageView = null
            item = null
            dimmed = false
        }

        /**
         * Set the item for this cell or null to remove the item.
         */
        fun setItem(item: SuperButtonItem?) {
            this.item = item

            // Remove existing content
            if (imageView != null && imageView!!.parent != null) {
                (imageView!!.parent as ViewGroup).removeView(imageView)
                // The dim flag is reset together with the old view, so a new item starts undimmed.
                dimmed = false
                imageView = null
            }

            // Add new content
            if (item != null) {
                imageView = ImageView(context)
                // Other input types get an ImageView with no drawable.
                when (item.inputType) {
                    InputType.BTN -> imageView?.setImageDrawable(
                        ControllerLayouts.instance.getButtonDrawable(
                            context, Button2.valueOf(item.code), 0
                        )
                    )
                    InputType.DPAD -> imageView?.setImageDrawable(
                        ControllerLayouts.instance.getDpadArrowDrawable(
                            context, item.index
                        )
                    )
                    else -> {
                    }
                }
                // Inner class, so this adds the view to the enclosing DockView; the forced
                // applyBounds positions it even though bounds did not change.
                addView(imageView)
                applyBounds(bounds, true)
            }
        }
    }

    companion object {
        private val TAG: String = Logger.tagOf(DockView::class.java)
    }
}
