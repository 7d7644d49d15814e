package com.zalbevo.starfish.ui.widget.keymapeditor

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PadLayoutPropertyObserver(initialValue: PadLayout.Companion.State?, private val layout: PadLayout) :
  ObservableProperty<PadLayout.Companion.State?>(
    initialValue
  ) {
  override fun afterChange(
    property: KProperty<*>,
    oldValue: PadLayout.Companion.State?,
    newValue: PadLayout.Companion.State?
  ) {

    PadLayout.animateLayout(layout)
  }
}
