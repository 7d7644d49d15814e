/*
 * Binds SuperBtnEditorActivity in ButterKnife's ViewBinder form. bind looks up five required views
 * (four side-menu entries and a purchase button), sends clicks on each to target.onClick through a
 * debouncing listener, and returns an Unbinder that keeps those views. unbind only makes sense
 * after bind, because the lateinit fields are filled only there.
 */
package com.zalbevo.starfish.ui

import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Finder
import butterknife.internal.ViewBinder

import android.view.View

import butterknife.Unbinder

import com.zalbevo.starfish.R

class `SuperBtnEditorActivity$$ViewBinder`<T : SuperBtnEditorActivity> : ViewBinder<T> {

    override fun bind(finder: Finder, target: T, source: Any?): Unbinder {
        val unbinder = InnerUnbinder(target)
        // findRequiredView fails if the id is not in the source, and the last argument describes
        // the binding in that failure's message.
        val view0 = finder.findRequiredView<View>(source, R.id.side_menu_0, "method 'onClick\$app_myappRelease'")
        unbinder.sideMenu0Button = view0
        // DebouncingOnClickListener ignores clicks that arrive in rapid succession, so a double
        // tap reaches onClick once.
        view0.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                target.onClick(view)
            }
        })
        val view1 = finder.findRequiredView<View>(source, R.id.side_menu_1, "method 'onClick\$app_myappRelease'")
        unbinder.sideMenu1Button = view1
        view1.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                target.onClick(view)
            }
        })
        val view2 = finder.findRequiredView<View>(source, R.id.side_menu_2, "method 'onClick\$app_myappRelease'")
        unbinder.sideMenu2Button = view2
        view2.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                target.onClick(view)
            }
        })
        val view3 = finder.findRequiredView<View>(source, R.id.side_menu_3, "method 'onClick\$app_myappRelease'")
        unbinder.sideMenu3Button = view3
        view3.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                target.onClick(view)
            }
        })
        // The purchase button shares the same onClick handler, so the target must tell the buttons
        // apart by the clicked view.
        val view4 = finder.findRequiredView<View>(source, R.id.btn_purchase, "method 'onClick\$app_myappRelease'")
        unbinder.purchaseButton = view4
        view4.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                target.onClick(view)
            }
        })
        return unbinder
    }

    protected class InnerUnbinder<T : SuperBtnEditorActivity>(private var target: T) : Unbinder {
        /**
         * Reading any of these lateinit fields before bind has assigned them throws
         * UninitializedPropertyAccessException.
         */
        lateinit internal var sideMenu0Button: View
        lateinit internal var sideMenu1Button: View
        lateinit internal var sideMenu2Button: View
        lateinit internal var sideMenu3Button: View
        lateinit internal var purchaseButton: View

        /**
         * unbind only detaches the five click listeners; the unbinder still holds the views
         * themselves.
         */
        override fun unbind() {
            sideMenu0Button.setOnClickListener(null)
            sideMenu1Button.setOnClickListener(null)
            sideMenu2Button.setOnClickListener(null)
            sideMenu3Button.setOnClickListener(null)
            purchaseButton.setOnClickListener(null)
        }
    }
}
