/*
 * Shows a background image that can be moved with one finger and resized with a pinch inside this
 * container. The image's offset, scale and keep-ratio flag live in the viewport config held by the
 * activity's LayoutConfigModel. onStart fetches that config and observes it. Each gesture writes
 * new numbers into the config and calls updateBounds. updateBounds turns the config into a rect
 * and applies it to the background ImageView as its size and margins. onStart must run before any
 * gesture or non-zero size change, because those paths read mData.
 */
package com.zalbevo.starfish.ui.widget.layouteditor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Rect
import androidx.transition.TransitionManager
import androidx.customview.widget.ViewDragHelper
import androidx.appcompat.app.AppCompatActivity
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import app.view.ViewExtensionsKt.findActivityLifecycle
import app.view.ViewExtensionsKt.findActivity
import app.view.ViewExtensionsKt.scaleRect

import com.zalbevo.starfish.R.id as ViewIds

import com.zalbevo.starfish.ui.vm.LayoutConfigModel

import kotlin.math.max
import kotlin.math.min

class BackgroundContainer : FrameLayout, LifecycleObserver {
  // Finds a child view by id and caches it
  operator fun get(id: Int): View? {
    // Only found views are cached, so a lookup that returns null is tried again on the next call.
    var child = viewCache[id]
    if (child == null) {
      child = findViewById(id)
      if (child != null) viewCache[id] = child
    }
    return child
  }

  private fun updateBounds(animated: Boolean) {
    // Before the first layout the size is zero and the default rect would be empty, so nothing is
    // applied.
    if (width == 0 || height == 0) return
    // The getter builds a fresh Rect on each read, so offsetting and scaling this copy changes
    // nothing shared.
    val defaultBounds = defaultBounds
    defaultBounds.offset(mData.value!!.offsetX, mData.value!!.offsetY)
    scaleRect(defaultBounds, mData.value!!.scale)
    // The layout-param change is posted out of the current call, which for onSizeChanged is inside
    // a layout pass. When animated, a delayed transition on this container animates the move.
    post {
      if (animated) TransitionManager.beginDelayedTransition(this)
      applyBounds(defaultBounds)
    }
  }

  private fun applyBounds(rect: Rect) {
    // The rect becomes the image's width, height and left/top margins, and reassigning
    // layoutParams asks for a new layout.
    val layoutParams = (this[ViewIds.backgroundView] as ImageView).layoutParams as LayoutParams
    layoutParams.width = rect.width()
    layoutParams.height = rect.height()
    layoutParams.leftMargin = rect.left
    layoutParams.topMargin = rect.top
    (this[ViewIds.backgroundView] as ImageView).layoutParams = layoutParams
  }

  // With keepRatio set, the largest centered rect of the fixed aspect ratio
  private val defaultBounds: Rect
    get() = if (!mData.value?.keepRatio!!) {
      Rect(0, 0, width, height)
    } else if (1.0666667f > width / height.toFloat()) {
      val contentHeight = (width / 1.0666667f).toInt()
      val rect = Rect()
      rect.left = 0
      rect.top = (height - contentHeight) / 2
      rect.right = width
      rect.bottom = height - (height - contentHeight) / 2
      rect
    } else {
      // The view is wider than the ratio, so the rect spans the full height and is centered
      // horizontally. For 2000×1000, contentWidth is 1066, left is 467 and right is 1533.
      val contentWidth = (height * 1.0666667f).toInt()
      val rect = Rect()
      rect.left = (width - contentWidth) / 2
      rect.top = 0
      rect.right = width - (width - contentWidth) / 2
      rect.bottom = height
      rect
    }

  private val viewCache = mutableMapOf<Int, View>()
  private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, DragHelperCallback())
  /**
   * The shared viewport config. It is assigned once in onStart, and each gesture edits its value
   * in place.
   */
  private lateinit var mData: MutableLiveData<LayoutConfigModel.ViewportConfig>
  private val scaleDetector = ScaleGestureDetector(context, ScaleListener())

  constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Registering with the activity lifecycle lets onStart receive ON_START, even when the
    // lifecycle is already started.
    findActivityLifecycle(this)?.addObserver(this)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    updateBounds(false)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onStart() {
    // A later ON_START would otherwise add a second observer to the same LiveData.
    if (::mData.isInitialized) return
    val activity = findActivity(this) as AppCompatActivity
    mData = ViewModelProviders.of(activity).get(LayoutConfigModel::class.java).viewportConfig
    // Any new value posted to the config, including reassigning the same object elsewhere,
    // reapplies the bounds with animation.
    mData.observe({ findActivityLifecycle(this)!! }) { updateBounds(true) }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    scaleDetector.onTouchEvent(event)
    dragHelper.processTouchEvent(event)
    // All events are consumed, so both the scale detector and the drag helper keep receiving the
    // rest of the gesture.
    return true
  }

  private inner class DragHelperCallback : ViewDragHelper.Callback() {
    override fun tryCaptureView(child: View, pointerId: Int): Boolean {
      return child is ImageView
    }

    override fun getViewHorizontalDragRange(child: View): Int {
      return width
    }

    override fun getViewVerticalDragRange(child: View): Int {
      return height
    }

    override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
      // Keeps the child inside horizontally. If the child is wider than the container, the min is
      // negative and max pins it to 0.
      return max(0, min(width - child.width, left))
    }

    override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
      return max(0, min(height - child.height, top))
    }

    override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
      super.onViewReleased(releasedChild, xvel, yvel)
      val bounds = Rect()
      releasedChild.getLocalVisibleRect(bounds)
      // The visible rect is moved to the child's current position, so its center is where the
      // image was dropped.
      bounds.offsetTo(releasedChild.left, releasedChild.top)
      val defaultBounds = defaultBounds
      // The offset is stored as the distance between centers. A drop centered at x=620 over a
      // default center of 500 stores offsetX 120.
      mData.value!!.offsetX = bounds.centerX() - defaultBounds.centerX()
      mData.value!!.offsetY = bounds.centerY() - defaultBounds.centerY()
      // Editing fields in place does not notify LiveData observers, so the bounds are reapplied
      // here from the stored offset and scale.
      updateBounds(false)
    }
  }

  private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
      mData.value!!.scale *= detector.scaleFactor
      // The product is clamped to the range 0.2 to 1. For example, 0.9 × 1.2 = 1.08 becomes 1.
      mData.value!!.scale =
          max(0.2f, min(1f, mData.value!!.scale))
      updateBounds(false)
      return true
    }
  }
}
