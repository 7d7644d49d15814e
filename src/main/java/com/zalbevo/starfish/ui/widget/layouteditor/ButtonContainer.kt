/*
 * Holds the on-screen buttons and lets them be dragged within its bounds using a ViewDragHelper. A
 * touch that lands on no child while no drag is running is passed on. On ON_START it fetches the
 * activity's LayoutConfigModel and binds the reset button with ButterKnife. Reset restores scale,
 * alpha and offsets on every widget in the key map and the viewport config. It then reassigns both
 * LiveData values so that observers, such as the background container, redraw.
 */
package com.zalbevo.starfish.ui.widget.layouteditor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import androidx.customview.widget.ViewDragHelper
import androidx.appcompat.app.AppCompatActivity
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import app.view.ViewExtensionsKt.findActivityLifecycle
import app.view.ViewExtensionsKt.findActivity
import app.widget.HapticWidget

import butterknife.ButterKnife
import butterknife.OnClick

import com.zalbevo.starfish.R
import com.zalbevo.starfish.ui.vm.LayoutConfigModel

import kotlin.math.max
import kotlin.math.min

class ButtonContainer : RelativeLayout, LifecycleObserver {
  private val viewCache = mutableMapOf<Int, View>()
  private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, DragHelperCallback())
  /**
   * The activity-scoped model, shared with other views obtained from the same activity's provider.
   */
  private lateinit var mData: LayoutConfigModel

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    findActivityLifecycle(this)?.addObserver(this)
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // Lets the drag helper take the gesture away from a Button child once a drag starts.
    return dragHelper.shouldInterceptTouchEvent(ev)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onStart() {
    // Unlike the background container, this has no guard, so every ON_START fetches the model
    // again and rebinds.
    val activity = findActivity(this) as AppCompatActivity
    mData = ViewModelProviders.of(activity).get(LayoutConfigModel::class.java)
    ButterKnife.bind(this)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    val targetView = dragHelper.findTopChildUnder(event.x.toInt(), event.y.toInt())
    val dragState = dragHelper.viewDragState
    // Returning false here lets touches on empty space reach whatever lies underneath.
    if (targetView == null && dragState == ViewDragHelper.STATE_IDLE) return false
    dragHelper.processTouchEvent(event)
    return true
  }

  @OnClick(R.id.btn_reset)
  internal fun resetLayout() {
    val cached: List<HapticWidget>? = mData.keyMap.value
    // A null key map skips the widget reset but still reassigns the value below.
    cached?.forEach {
      it.scale = 1f
      it.setAlpha(0.8f)
      it.offsetX = 0
      it.offsetY = 0
    }
    // The widgets were changed in place, which LiveData cannot see. Setting the same value
    // triggers its observers.
    mData.keyMap.value = mData.keyMap.value

    mData.viewportConfig.value?.let {
      it.scale = 1f
      it.offsetX = 0
      it.offsetY = 0
    }
    // The same reassignment wakes the viewport observer, which reapplies the background bounds
    // with animation.
    mData.viewportConfig.value = mData.viewportConfig.value
  }

  private inner class DragHelperCallback : ViewDragHelper.Callback() {
    override fun tryCaptureView(child: View, pointerId: Int): Boolean {
      // Only Button children can be captured and dragged.
      return child is Button
    }

    override fun getViewHorizontalDragRange(child: View): Int {
      return width
    }

    override fun getViewVerticalDragRange(child: View): Int {
      return height
    }

    override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
      return max(0, min(width - child.width, left))
    }

    override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
      // Clamping keeps a dragged button fully inside the container vertically.
      return max(0, min(height - child.height, top))
    }
  }
}
