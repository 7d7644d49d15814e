/*
 * A frame that holds one draggable dock panel, sizes it from a shared view model and writes the
 * user's clicks back to that model. Once laid out, it fetches the activity's SuperButtonViewModel
 * and observes size, enabled state and the selected button. applySize resizes the panel and shifts
 * the stored offsets, onLayout places the panel at those offsets or centres it, and DragCallback
 * updates the offsets while the panel is dragged. The clear button and the repeat checkbox edit
 * the entry of the selected super type and set it back on its LiveData, so observers see the
 * change.
 */
package com.zalbevo.starfish.ui.widget.superbtneditor

import androidx.lifecycle.ViewModelProviders
import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton

import butterknife.ButterKnife
import butterknife.OnCheckedChanged
import butterknife.OnClick

import app.view.ViewExtensionsKt.addLayoutListener
import app.view.ViewExtensionsKt.findActivity
import app.view.ViewExtensionsKt.findActivityLifecycle

import com.zalbevo.starfish.R
import com.zalbevo.starfish.ui.vm.SuperButtonViewModel
import com.zalbevo.starfish.ui.vm.SuperButtonViewModel.ButtonSize

import model.ButtonEntry

class DockLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Views found by id are kept here so that layout, observers and drag callbacks skip repeated
     * findViewById calls; only non-null results are stored.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    private val dragHelper = ViewDragHelper.create(this, DragCallback())
    private lateinit var mViewModel : SuperButtonViewModel

    /**
     * Panel position in this view's coordinates; -1 means the panel has not been placed yet, so
     * onLayout centres it instead.
     */
    private var leftOffset = -1
    private var topOffset = -1

    init {
        // Connect to the activity's view model and follow its state
        addLayoutListener(this) {
            // The view model is scoped to the hosting activity, so every view fetching it there
            // shares the same state.
            mViewModel = ViewModelProviders.of(findActivity(this) as FragmentActivity).get(SuperButtonViewModel::class.java)

            mViewModel.buttonSize.observe({findActivityLifecycle(this)!!}) {applySize(it!!)}
            mViewModel.enabled.observe({findActivityLifecycle(this)!!}) {(findCachedView(R.id.btn_resize) as ImageButton).isEnabled = it!!}

            mViewModel.selectedButton.observe({findActivityLifecycle(this)!!}) { applyCheckState(it!!) }
            true
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        ButterKnife.bind(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val knob = findCachedView(R.id.fl_dock_container) as ConstraintLayout
        // Offsets are added to the position FrameLayout just gave the panel, and leftOffset alone
        // decides whether to centre it. For example, a 300-wide panel in a 900-wide frame moves
        // right by (900-300)/2 = 300.
        if (-1 == leftOffset) {
            ViewCompat.offsetTopAndBottom(knob, (height - knob.height) / 2)
            ViewCompat.offsetLeftAndRight(knob, (width - knob.width) / 2)
        } else {
            ViewCompat.offsetTopAndBottom(findCachedView(R.id.fl_dock_container) as ConstraintLayout, topOffset)
            ViewCompat.offsetLeftAndRight(knob, leftOffset)
        }
    }

    /**
     * ViewDragHelper decides whether a gesture becomes a drag of the panel; once it does, the
     * following touches arrive in onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move.
        return true
    }

    @Suppress("unused")
    @OnClick(R.id.btn_resize, R.id.btn_clear)
    fun onClick(view: View) {
        when (view.id) {
            R.id.btn_clear -> {
                // Clear unticks and empties the selected type's entry, then sets the same object
                // back on its LiveData to notify observers; with no entry for the selected type,
                // the !! throws.
                val buttonEntryData = mViewModel.buttonsByType[mViewModel.selectedSuper.value]!!
                val buttonEntry = buttonEntryData.value!!
                buttonEntry.checked = false
                buttonEntry.buttons.clear()
                mViewModel.buttonsByType[mViewModel.selectedSuper.value]!!.value = buttonEntry
            }

            // Toggles between the two sizes; the buttonSize observer then calls applySize.
            R.id.btn_resize -> mViewModel.buttonSize.value = when(mViewModel.buttonSize.value!!) {
                ButtonSize.SMALL -> ButtonSize.LARGE
                ButtonSize.LARGE -> ButtonSize.SMALL
            }
        }
    }

    @Suppress("unused")
    @OnCheckedChanged(R.id.cb_repeat)
    fun onCheckedChanged(button: CompoundButton, state: Boolean) {
        // Unlike clear, a missing entry is ignored here.
        val buttonEntry = mViewModel.buttonsByType[mViewModel.selectedSuper.value]?.value
        if (null != buttonEntry) {
            buttonEntry.checked = state
            mViewModel.buttonsByType[mViewModel.selectedSuper.value]?.value = buttonEntry
        }
    }

    private fun applySize(buttonSize: ButtonSize) {
        val layout = findCachedView(R.id.fl_dock_container) as ConstraintLayout
        val lp = layout.layoutParams as FrameLayout.LayoutParams
        // The old size is read before it is overwritten, because the offset shift below needs it.
        val width = lp.width
        val height = lp.height
        // When small, the panel is half the frame wide and three fifths as high; when large, two
        // thirds wide and four fifths high.
        when (buttonSize) {
            ButtonSize.SMALL -> {
                lp.width = this.width / 2
                lp.height = this.height * 3 / 5
                (findCachedView(R.id.btn_resize) as ImageButton).setImageResource(R.drawable.ic_increase_size_option)
            }
            ButtonSize.LARGE -> {
                lp.width = this.width * 2 / 3
                lp.height = this.height * 4 / 5
                (findCachedView(R.id.btn_resize) as ImageButton).setImageResource(R.drawable.ic_resize_option)
            }
        }
        // A saved offset moves by half the size change, which keeps the panel's centre, and is
        // then clamped inside the frame. For example, offset 100 with width growing from 300 to
        // 600 gives 100 + (300-600)/2 = -50, clamped to 0.
        if (-1 != leftOffset) {
            leftOffset = Math.max(0, Math.min(leftOffset + (width - lp.width) / 2, this.width - lp.width))
        }
        if (-1 != topOffset) {
            topOffset = Math.max(0, Math.min(topOffset + (height - lp.height) / 2, this.height - lp.height))
        }
        // Reassigning layoutParams requests a new layout, and onLayout then applies the updated
        // offsets.
        layout.layoutParams = lp
    }

    private fun applyCheckState(buttonEntry: ButtonEntry) {
        (findCachedView(R.id.cb_repeat) as CheckBox).isChecked = buttonEntry.checked
    }

    /**
     * Checks viewCache first, then this view's tree, and returns null when the id is absent; the
     * callers' non-null casts then throw.
     */
    fun findCachedView(id: Int) : View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    inner class DragCallback: ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only the dock panel can be captured; touches on other children start no drag.
            return child === findCachedView(R.id.fl_dock_container)
        }

        /**
         * Non-zero ranges let the helper begin drags along each axis.
         */
        override fun getViewHorizontalDragRange(child: View): Int {
            return width
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return height
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Keeps the panel fully inside the frame and records the result, so layout and
            // resizing reuse it. For example, left 850 for a 300-wide panel in a 900-wide frame
            // becomes 600.
            leftOffset = Math.max(0, Math.min(left, width - child.width))
            return leftOffset
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            topOffset = Math.max(0, Math.min(top, height - child.height))
            return topOffset
        }
    }

}
