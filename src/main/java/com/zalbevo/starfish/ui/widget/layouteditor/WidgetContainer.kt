package com.zalbevo.starfish.ui.widget.layouteditor

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.support.transition.TransitionManager
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ViewDragHelper
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.zalbevo.starfish.R
import com.zalbevo.starfish.ui.vm.LayoutConfigModel
import extensions.findActivityLifecycle
import extensions.getActivity
import kotlin.math.max
import kotlin.math.min
import app.widget.ScalableLayoutWidget

/**
 * Hosts a draggable [WidgetView] for each [ScalableLayoutWidget] of the layout config
 */
class WidgetContainer : FrameLayout, LifecycleObserver, View.OnClickListener {

    private lateinit var mData: LayoutConfigModel
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, DragHelperCallback())

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    private inner class DragHelperCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = child is WidgetView

        override fun getViewHorizontalDragRange(child: View): Int = width
        override fun getViewVerticalDragRange(child: View): Int = height
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = max(0, min(width - child.width, left))
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = max(0, min(height - child.height, top))

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)
            releasedChild.post { syncWidgetPosition(releasedChild as WidgetView) }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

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
        mData.widgetMap.value?.forEach { it.updateBounds(screenBounds) }

        mData.widgetMap.value = mData.widgetMap.value
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBounds()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        mData = ViewModelProviders.of(getActivity() as AppCompatActivity).get(LayoutConfigModel::class.java)
        mData.widgetMap.observe(LifecycleOwner { findActivityLifecycle()!! }, Observer { onWidgetsChanged(it!!) })
    }

    override fun onClick(view: View) {
        TransitionManager.endTransitions(this@WidgetContainer)
        WidgetSettingsListener.show(context, view as WidgetView, this@WidgetContainer)
    }

    class WidgetView(context: Context, val widget: ScalableLayoutWidget) : View(context) {

        private val bounds = Rect()

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val drawable = widget.currentDrawable() ?: return
            bounds.set(0, 0, width, height)
            drawable.bounds = bounds
            drawable.draw(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findActivityLifecycle()?.addObserver(this)
    }

    private fun applyWidgetRect(host: WidgetView, rect: Rect) {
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

    private fun addWidgetView(widget: ScalableLayoutWidget) {
        val view = WidgetView(context, widget).apply {
            setOnClickListener(this@WidgetContainer)
            val border = DrawableCompat.wrap(ResourcesCompat.getDrawable(this@WidgetContainer.resources, R.drawable.bg_border_1dp, null)!!)!!
            DrawableCompat.setTint(border, Color.RED)
            ViewCompat.setBackground(this, border)
        }
        addView(view)
        post { applyWidgetRect(view, widget.dstBounds) }
    }

    private fun syncWidgetPosition(widgetView: WidgetView) {
        val tmpBounds = Rect().also { widgetView.getGlobalVisibleRect(it) }
        widgetView.widget.apply {
            offsetX += tmpBounds.centerX() - dstBounds.centerX()
            offsetY += tmpBounds.centerY() - dstBounds.centerY()
        }

        // re-set the value to notify observers
        mData.widgetMap.value = mData.widgetMap.value
    }

    private fun onWidgetsChanged(widgetModels: List<ScalableLayoutWidget>) {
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

    private fun alignWidgetView(widgetView: WidgetView, widgetModel: ScalableLayoutWidget) {
        // animate bounds
        val location = IntArray(2)
        widgetView.getLocationOnScreen(location)
        val tmpBounds = Rect()
        widgetView.getLocalVisibleRect(tmpBounds)
        tmpBounds.offsetTo(location[0], location[1])

        if (tmpBounds.width() != 0) {
            post {
                TransitionManager.beginDelayedTransition(this@WidgetContainer)
                applyWidgetRect(widgetView, widgetModel.dstBounds)
            }
        }

        // animate alpha
        val widgetAlpha = widgetModel.alpha
        if (widgetView.alpha != widgetAlpha) {
            ViewCompat.animate(widgetView)
                    .alpha(widgetAlpha)
                    .start()
        }
    }
}
