/*
 * Lays out one draggable, tappable view per HapticWidget from the shared LayoutConfigModel's
 * keyMap. Once attached, the container observes the activity lifecycle. On start it fetches the
 * model and observes keyMap, so each new list adds views for unseen widgets and animates existing
 * ones to their model bounds and alpha. ViewDragHelper moves a view inside the container. On
 * release, the drag is folded into the widget's offsetX/offsetY and keyMap is re-set, which
 * re-runs the same update path.
 */
package com.zalbevo.starfish.ui.widget.layouteditor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import androidx.transition.TransitionManager
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import androidx.appcompat.app.AppCompatActivity
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.zalbevo.starfish.R
import com.zalbevo.starfish.ui.vm.LayoutConfigModel
import app.view.ViewExtensionsKt.findActivityLifecycle
import app.view.ViewExtensionsKt.findActivity
import kotlin.math.max
import kotlin.math.min
import app.widget.HapticWidget

/**
 * Hosts a draggable [WidgetView] for each [HapticWidget] of the layout config
 */
class WidgetContainer : FrameLayout, LifecycleObserver, View.OnClickListener {

    /**
     * Assigned once in onStart; updateBounds and syncWidgetPosition read it afterwards.
     */
    private lateinit var mData: LayoutConfigModel
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, DragHelperCallback())

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    private inner class DragHelperCallback : ViewDragHelper.Callback() {
        // Only WidgetView children can be dragged; other children are ignored by the helper.
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = child is WidgetView

        override fun getViewHorizontalDragRange(child: View): Int = width
        override fun getViewVerticalDragRange(child: View): Int = height
        // Keeps the child fully inside the container, e.g. width 1000, child 200: left 900 becomes
        // 800 and left -50 becomes 0.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = max(0, min(width - child.width, left))
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = max(0, min(height - child.height, top))

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)
            // Deferred with post, so the model is updated from the view's final position rather
            // than inside the release callback.
            releasedChild.post { syncWidgetPosition(releasedChild as WidgetView) }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    /**
     * Consumes the event only when a child is under the pointer or a drag is still running;
     * returning false otherwise leaves the touch to the parent.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val capturedView = dragHelper.findTopChildUnder(event.x.toInt(), event.y.toInt())
        if (capturedView != null || dragHelper.viewDragState != ViewDragHelper.STATE_IDLE) {
            dragHelper.processTouchEvent(event)
            return true
        }
        return false
    }

    private fun updateBounds() {
        val screenBounds = Point(width, height)
        // Gives every widget the container's current size, so it can work out its bounds against
        // it.
        mData.keyMap.value?.forEach { it.setScreenSize(screenBounds) }

        // Assigning the same list back makes LiveData dispatch again, so onWidgetsChanged
        // re-applies the bounds with the new size.
        mData.keyMap.value = mData.keyMap.value
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBounds()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Guards against a second ON_START fetching the model again and registering a duplicate
        // observer.
        if (::mData.isInitialized) return
        mData = ViewModelProviders.of(findActivity(this) as AppCompatActivity).get(LayoutConfigModel::class.java)
        // The owner's lifecycle is looked up from this view's activity each time it is asked for.
        mData.keyMap.observe(LifecycleOwner { findActivityLifecycle(this)!! }, Observer { onWidgetsChanged(it!!) })
    }

    override fun onClick(view: View) {
        // Stops any running bounds transition before the settings UI is shown for the tapped
        // widget.
        TransitionManager.endTransitions(this@WidgetContainer)
        WidgetSettingsListener.show(context, view as WidgetView, this@WidgetContainer)
    }

    class WidgetView(context: Context, val widget: HapticWidget) : View(context) {

        private val bounds = Rect()

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Draws nothing when the widget has no current drawable; otherwise the drawable is
            // stretched to the view's full size.
            val drawable = widget.currentDrawable() ?: return
            bounds.set(0, 0, width, height)
            drawable.bounds = bounds
            drawable.draw(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findActivityLifecycle(this)?.addObserver(this)
    }

    private fun applyWidgetRect(host: WidgetView, rect: Rect) {
        // Expresses the rect as a size plus left and top margins inside this FrameLayout.
        host.layoutParams = (host.layoutParams as FrameLayout.LayoutParams).apply {
            width = rect.width()
            height = rect.height()
            topMargin = rect.top
            leftMargin = rect.left
        }
    }

    private fun getWidgets(): List<WidgetView> {
        val widgetViews = mutableListOf<WidgetView>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !is WidgetView) {
                continue
            }
            widgetViews.add(child)
        }
        return widgetViews
    }

    private fun addWidgetView(widget: HapticWidget) {
        val view = WidgetView(context, widget).apply {
            setOnClickListener(this@WidgetContainer)
            val border = DrawableCompat.wrap(ResourcesCompat.getDrawable(this@WidgetContainer.resources, R.drawable.bg_border_1dp, null)!!)!!
            DrawableCompat.setTint(border, Color.RED)
            ViewCompat.setBackground(this, border)
        }
        addView(view)
        // Posted so the margins are written after addView has given the view its
        // FrameLayout.LayoutParams.
        post { applyWidgetRect(view, widget.bounds) }
    }

    private fun syncWidgetPosition(widgetView: WidgetView) {
        // Compares the dropped view's center with the model's bounds center, e.g. bounds center x
        // 300 and view center x 420 add 120 to offsetX.
        val tmpBounds = Rect().also { widgetView.getGlobalVisibleRect(it) }
        widgetView.widget.apply {
            offsetX += tmpBounds.centerX() - bounds.centerX()
            offsetY += tmpBounds.centerY() - bounds.centerY()
        }

        // re-set the value to notify observers
        mData.keyMap.value = mData.keyMap.value
    }

    private fun onWidgetsChanged(widgetModels: List<HapticWidget>) {
        widgetModels.forEach { widgetModel ->
            val existingWidget = getWidgets().find { widgetModel == it.widget }
            if (existingWidget != null) {
                alignWidgetView(existingWidget, existingWidget.widget)
            } else {
                addWidgetView(widgetModel)
            }
        }
        ViewCompat.postInvalidateOnAnimation(this)
    }

    private fun alignWidgetView(widgetView: WidgetView, widgetModel: HapticWidget) {
        // animate bounds
        val location = IntArray(2)
        widgetView.getLocationOnScreen(location)
        val tmpBounds = Rect()
        widgetView.getLocalVisibleRect(tmpBounds)
        tmpBounds.offsetTo(location[0], location[1])

        // Zero visible width means the view has no visible area yet, so no transition is started
        // for it.
        if (tmpBounds.width() != 0) {
            post {
                TransitionManager.beginDelayedTransition(this@WidgetContainer)
                applyWidgetRect(widgetView, widgetModel.bounds)
            }
        }

        // animate alpha
        val widgetAlpha = widgetModel.alpha
        // Alpha is animated only when it differs, so an unchanged widget starts no animation.
        if (widgetView.alpha != widgetAlpha) {
            ViewCompat.animate(widgetView)
                    .alpha(widgetAlpha)
                    .start()
        }
    }
}
