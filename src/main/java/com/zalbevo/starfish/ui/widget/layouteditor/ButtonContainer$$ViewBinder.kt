package com.zalbevo.starfish.ui.widget.layouteditor

import binding.DebouncingOnClickListener
import binding.Finder
import binding.ViewBinder

import android.view.View

import butterknife.Unbinder

import com.zalbevo.starfish.R

class `ButtonContainer$$ViewBinder`<T : ButtonContainer> : ViewBinder<T> {
  override fun bind(finder: Finder, target: T, source: Any): Unbinder {
    val unbinder = InnerUnbinder<T>(target)
    unbinder.view =
        finder.O0o0Oo(
            source, R.id.btn_reset, "method 'resetLayout\$app_myappRelease'"
        )
    unbinder.view.setOnClickListener(object : DebouncingOnClickListener() {
      override fun Oo0O00(view: View) {
        target.resetLayout()
      }
    })
    return unbinder
  }

  protected class InnerUnbinder<T : ButtonContainer>(private val target: ButtonContainer) : Unbinder {
    lateinit var view: View
  }
}
