/*
 * Connects the reset button inside a ButtonContainer to its resetLayout method. A debouncing click
 * listener calls the method, and the returned unbinder removes that listener again.
 */
package com.zalbevo.starfish.ui.widget.layouteditor

import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Finder
import butterknife.internal.ViewBinder

import android.view.View

import butterknife.Unbinder

import com.zalbevo.starfish.R

class `ButtonContainer$$ViewBinder`<T : ButtonContainer> : ViewBinder<T> {
  override fun bind(finder: Finder, target: T, source: Any): Unbinder {
    val unbinder = InnerUnbinder<T>(target)
    // findRequiredView fails when btn_reset is absent and uses the description string in its error
    // message.
    unbinder.view =
        finder.findRequiredView(
            source, R.id.btn_reset, "method 'resetLayout\$app_myappRelease'"
        )
    unbinder.view.setOnClickListener(object : DebouncingOnClickListener() {
      override fun doClick(view: View) {
        target.resetLayout()
      }
    })
    return unbinder
  }

  protected class InnerUnbinder<T : ButtonContainer>(private val target: ButtonContainer) : Unbinder {
    lateinit var view: View

    override fun unbind() {
      view.setOnClickListener(null)
    }
  }
}
