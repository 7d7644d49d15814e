/*
 * Acts as a property delegate for a PadLayout state. Every assignment calls the layout's
 * animateByState, whether or not the value changed.
 */
package com.zalbevo.starfish.ui.widget.keymapeditor

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class PadLayoutPropertyObserver(initialValue: PadLayout.Companion.State?, private val layout: PadLayout) :
  ObservableProperty<PadLayout.Companion.State?>(
    initialValue
  ) {
  override fun afterChange(
    property: KProperty<*>,
    oldValue: PadLayout.Companion.State?,
    newValue: PadLayout.Companion.State?
  ) {

    // afterChange runs only after the new value is stored, so animateByState already sees the
    // updated state.
    layout.animateByState()
  }
}
