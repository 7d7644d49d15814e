/*
 * Drives a popup that lets the user step a haptic widget's scale and alpha up or down. show
 * inflates the popup layout, creates a listener that registers itself on that view, and hands the
 * view to the tooltip popup helper. When the view attaches, the listener fetches the activity's
 * layout model, observes its keyMap to refresh the two value labels, and binds the four buttons.
 * When it detaches, the observer is removed. Each press changes the widget, clamps it, and
 * reassigns keyMap's value so observers run again.
 */
package com.zalbevo.starfish.ui.widget.layouteditor

import android.annotation.SuppressLint
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import android.view.SoundEffectConstants
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalbevo.starfish.R
import com.zalbevo.starfish.ui.vm.LayoutConfigModel
import app.view.ViewExtensionsKt.findActivity
import ui.popup.TooltipPopup
import touch.OnInputButtonTouchListener
import app.widget.HapticWidget
import kotlin.math.max
import kotlin.math.min

/**
 * Controls a widget's settings popup: its scale and alpha.
 */
class WidgetSettingsListener(
    private val widget: HapticWidget,
    view: View
): View.OnAttachStateChangeListener {

  companion object {
    fun show(
        context: Context,
        widgetView: WidgetContainer.WidgetView,
        container: View
    ) {
      val view = View.inflate(context, R.layout.popup_widget_settings, null)
      val widget = widgetView.widget
      // The instance is not stored here; it stays reachable because init adds it to the view's
      // attach-state listeners.
      WidgetSettingsListener(widget, view)
      TooltipPopup.popupHelper.show(context,
          view,
          widgetView,
          container,
          Color.DKGRAY)
    }
  }

  init {
    view.addOnAttachStateChangeListener(this)
  }

  /**
   * Both lateinit fields are set only in onViewAttachedToWindow, so a detach must follow an
   * attach.
   */
  private lateinit var dataObserver: Observer<List<HapticWidget>>

  private lateinit var configModel: LayoutConfigModel

  private fun updateLabels(view: View) {
    // Both labels show two decimals, so a scale of 1.05 reads "1.05".
    view.findViewById<TextView>(R.id.test_scale).text =
        "%.2f".format(widget.scale)
    view.findViewById<TextView>(R.id.txv_alpha).text =
        "%.2f".format(widget.alpha)
  }

  /**
   * Observes the model and binds the settings buttons.
   */
  @SuppressLint("ClickableViewAccessibility")
  override fun onViewAttachedToWindow(v: View) {
    val activity = findActivity(v) as AppCompatActivity
    configModel = ViewModelProviders.of(activity).get(LayoutConfigModel::class.java)
    dataObserver = Observer { updateLabels(v) }
    // observeForever is not tied to a lifecycle, which is why the detach callback must remove this
    // observer.
    configModel.keyMap.observeForever(dataObserver)
    v.findViewById<Button>(R.id.btn_scale_add).apply {
      setOnTouchListener(OnInputButtonTouchListener { onWidgetButtonClick(it) })
    }
    v.findViewById<Button>(R.id.btn_scale_sub).apply {
      setOnTouchListener(OnInputButtonTouchListener { onWidgetButtonClick(it) })
    }
    v.findViewById<Button>(R.id.btn_alpha_add).apply {
      setOnTouchListener(OnInputButtonTouchListener { onWidgetButtonClick(it) })
    }
    v.findViewById<Button>(R.id.btn_alpha_sub).apply {
      setOnTouchListener(OnInputButtonTouchListener { onWidgetButtonClick(it) })
    }
  }

  override fun onViewDetachedFromWindow(v: View) {
    configModel.keyMap.removeObserver(dataObserver)
  }



  /**
   * Ids other than the four buttons change nothing, but the values are still clamped and observers
   * are notified.
   */
  fun onWidgetButtonClick(view: View) {
    when (view.id) {
      R.id.btn_scale_add -> {
        widget.scale += 0.05f
      }
      R.id.btn_scale_sub -> {
        widget.scale -= 0.05f
      }
      R.id.btn_alpha_add -> {
        widget.alpha += 0.05f
      }
      R.id.btn_alpha_sub -> {
        widget.alpha -= 0.05f
      }
    }
    // The click plays only if the unclamped value is still in range: 1.5 + 0.05 = 1.55 stays
    // silent and is then clamped back to 1.5.
    if (view.id in listOf(R.id.btn_scale_add, R.id.btn_scale_sub) &&
        widget.scale in 0.5f..1.5f) {
      view.playSoundEffect(SoundEffectConstants.CLICK)
    }
    if (view.id in listOf(R.id.btn_alpha_add, R.id.btn_alpha_sub) &&
        widget.alpha in 0.2f..1f) {
      view.playSoundEffect(SoundEffectConstants.CLICK)
    }
    // Keeps scale within 0.5 to 1.5 and alpha within 0.2 to 1.
    widget.scale = min(1.5f, max(0.5f, widget.scale))
    widget.alpha = min(1f, max(0.2f, widget.alpha))
    // Let change listener to apply change.
    configModel.keyMap.value = configModel.keyMap.value
  }
}
