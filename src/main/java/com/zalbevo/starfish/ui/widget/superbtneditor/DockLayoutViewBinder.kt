/*
 * Connects DockLayout's handlers to its views. bind finds the repeat checkbox and the resize and
 * clear buttons in source. It forwards checked changes to onCheckedChanged and both buttons'
 * clicks to onClick. It returns an InnerUnbinder holding the three views, whose unbind removes all
 * three listeners.
 */
package com.zalbevo.starfish.ui.widget.superbtneditor

import butterknife.internal.DebouncingOnClickListener as OnClickListener
import butterknife.internal.Finder
import butterknife.internal.ViewBinder

import android.view.View
import android.widget.CompoundButton

import butterknife.Unbinder

import com.zalbevo.starfish.R

class `DockLayout$$ViewBinder`<T : DockLayout>: ViewBinder<T> {

    override fun bind(finder: Finder, target: T, source: Any): Unbinder? {
        val unbinder = InnerUnbinder(target)
        // findRequiredView fails when the id is not found, and the text names the method that
        // needed the view for that error message.
        unbinder.repeatCheckBox = finder.findRequiredView(source, R.id.cb_repeat, "method 'onCheckedChanged'")
        (unbinder.repeatCheckBox as CompoundButton).setOnCheckedChangeListener(
                object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton, state: Boolean) {
                        target.onCheckedChanged(button, state)
                    }
                }
        )
        unbinder.resizeButton = finder.findRequiredView(source, R.id.btn_resize, "method 'onClick'")
        unbinder.resizeButton.setOnClickListener(
                object : OnClickListener() {
                    override fun doClick(view: View) {
                        target.onClick(view)
                    }
                }
        )
        unbinder.clearButton = finder.findRequiredView(source, R.id.btn_clear, "method 'onClick'")
        unbinder.clearButton.setOnClickListener(
                object : OnClickListener() {
                    override fun doClick(view: View) {
                        target.onClick(view)
                    }
                }
        )
        return unbinder
    }

    /**
     * Keeps references to the bound views so that unbind can detach their listeners.
     */
    protected class InnerUnbinder<T : DockLayout>(private val target: T) : Unbinder {
        lateinit var repeatCheckBox: View
        lateinit var resizeButton: View
        lateinit var clearButton: View

        override fun unbind() {
            (repeatCheckBox as CompoundButton).setOnCheckedChangeListener(null)
            resizeButton.setOnClickListener(null)
            clearButton.setOnClickListener(null)
        }
    }

}
