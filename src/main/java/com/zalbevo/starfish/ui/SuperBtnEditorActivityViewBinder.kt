package com.zalbevo.starfish.ui

import OoOO00.O0o0Oo_2
import OoOO00.Oo0O00_2
import OoOO00.Oo0O0O_2

import android.view.View

import butterknife.Unbinder

import com.zalbevo.starfish.R

class `SuperBtnEditorActivity$$ViewBinder`<T : SuperBtnEditorActivity> : O0o0Oo_2<T> {

    override fun Oo0O00(finder: Oo0O0O_2, target: T, source: Any?): Unbinder {
        val unbinder = InnerUnbinder(target)
        val view0 = finder.O0o0Oo(source, R.id.side_menu_0, "method 'onClick\$app_myappRelease'")
        unbinder.sideMenu0Button = view0
        view0.setOnClickListener(object : Oo0O00_2() {
            override fun Oo0O00(view: View) {
                target.onClick(view)
            }
        })
        val view1 = finder.O0o0Oo(source, R.id.side_menu_1, "method 'onClick\$app_myappRelease'")
        unbinder.sideMenu1Button = view1
        view1.setOnClickListener(object : Oo0O00_2() {
            override fun Oo0O00(view: View) {
                target.onClick(view)
            }
        })
        val view2 = finder.O0o0Oo(source, R.id.side_menu_2, "method 'onClick\$app_myappRelease'")
        unbinder.sideMenu2Button = view2
        view2.setOnClickListener(object : Oo0O00_2() {
            override fun Oo0O00(view: View) {
                target.onClick(view)
            }
        })
        val view3 = finder.O0o0Oo(source, R.id.side_menu_3, "method 'onClick\$app_myappRelease'")
        unbinder.sideMenu3Button = view3
        view3.setOnClickListener(object : Oo0O00_2() {
            override fun Oo0O00(view: View) {
                target.onClick(view)
            }
        })
        val view4 = finder.O0o0Oo(source, R.id.btn_purchase, "method 'onClick\$app_myappRelease'")
        unbinder.purchaseButton = view4
        view4.setOnClickListener(object : Oo0O00_2() {
            override fun Oo0O00(view: View) {
                target.onClick(view)
            }
        })
        return unbinder
    }

    protected class InnerUnbinder<T : SuperBtnEditorActivity>(private var target: T) : Unbinder {
        lateinit internal var sideMenu0Button: View
        lateinit internal var sideMenu1Button: View
        lateinit internal var sideMenu2Button: View
        lateinit internal var sideMenu3Button: View
        lateinit internal var purchaseButton: View
    }
}
