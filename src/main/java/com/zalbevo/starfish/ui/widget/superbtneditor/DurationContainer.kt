/*
 * Shows a row of equal-width cells holding the frame durations of the button selected in the
 * shared SuperButtonViewModel, and edits one duration per click through a seek-bar dialog. Size
 * changes rebuild the cells (5 or 10), while selection changes only refill them. A confirmed edit
 * is written into the item, and the entry is re-posted through buttonsByType so observers see it.
 */
package com.zalbevo.starfish.ui.widget.superbtneditor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import androidx.fragment.app.FragmentActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.appcompat.app.AlertDialog
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.view.ViewExtensionsKt.findActivityLifecycle
import app.view.ViewExtensionsKt.findActivity
import com.zalbevo.starfish.R
import model.ButtonEntry
import com.zalbevo.starfish.ui.vm.SuperButtonViewModel

class DurationContainer(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), View.OnClickListener {

    private val buttonTint: ColorStateList // 按钮背景着色，随启用状态变化
    private lateinit var mViewModel: SuperButtonViewModel

    init {
        orientation = HORIZONTAL

        // 初始化着色
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf())
        // Colors pair with states by position. Enabled cells are white and all others are
        // colorPrimaryDark. The empty state set matches anything, so it must stay last.
        val colors = intArrayOf(Color.WHITE, ResourcesCompat.getColor(resources, R.color.colorPrimaryDark, null))
        buttonTint = ColorStateList(states, colors)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mViewModel = ViewModelProviders.of(findActivity(this) as FragmentActivity).get(SuperButtonViewModel::class.java)
        // Observers are bound to the activity's lifecycle, not this view's. The !! throws if no
        // activity lifecycle is found.
        mViewModel.buttonSize.observe(object : LifecycleOwner {
            override fun getLifecycle(): Lifecycle {
                return findActivityLifecycle(this@DurationContainer)!!
            }
        }, Observer<SuperButtonViewModel.ButtonSize> { onSizeModeChanged(it!!) })
        mViewModel.selectedButton.observe(object : LifecycleOwner {
            override fun getLifecycle(): Lifecycle {
                return findActivityLifecycle(this@DurationContainer)!!
            }
        }, Observer<ButtonEntry> { onSuperButtonChanged(it!!) })
    }

    private fun onSuperButtonChanged(value: ButtonEntry) {
        updateCells(value)
    }

    private fun onSizeModeChanged(size: SuperButtonViewModel.ButtonSize) {
        setSizeMode(size)
    }

    private fun setSizeMode(size: SuperButtonViewModel.ButtonSize) {
        when (size) {
            SuperButtonViewModel.ButtonSize.SMALL -> setGridColumn(5)
            SuperButtonViewModel.ButtonSize.LARGE -> setGridColumn(10)
        }
        // removeAllViews drops the old cell contents, so the new cells are refilled from the
        // current selection, if there is one.
        mViewModel.selectedButton.value?.let { updateCells(it) }
    }

    private fun setGridColumn(columns: Int) {
        removeAllViews()
        for (i in 0 until columns) {
            createCell().apply {
                // The index tag tells onClick which item group the cell edits.
                tag = i
                setOnClickListener(this@DurationContainer)
                addView(this)
            }
        }
    }

    // 创建时长显示格
    private fun createCell(): TextView {
        return TextView(context).apply {
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.bg_border_1dp)
            ViewCompat.setBackgroundTintList(this, buttonTint)
            // Zero width with weight 1 splits the row evenly among the cells.
            layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 1f
            }
        }
    }

    private fun updateCells(superButton: ButtonEntry) {
        // Resets every cell first so that cells beyond the item count stay disabled and blank. For
        // example, 3 groups in 5 cells leave cells 3 and 4 empty.
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).apply {
                isEnabled = false
                text = ""
            }
        }
        superButton.itemGroups.forEachIndexed { i, item ->
            (getChildAt(i) as? TextView)?.apply {
                isEnabled = true
                text = "${item.duration}"
            }
        }
    }

    override fun onClick(view: View) {
        val i = view.tag as Int // 点击的按钮号
        val item = mViewModel.selectedButton.value?.itemGroups?.get(i) ?: return
        val dialogView = inflate(context, R.layout.dialog_super_btn_duration, null)

        val tvDuration = dialogView.findViewById<TextView>(R.id.tv_duration) // 持续时间输出
        val sbDuration = dialogView.findViewById<SeekBar>(R.id.sb_duration) // 持续时间调整进度
        tvDuration.text = "${item.duration}帧"
        // The seek bar is zero-based while durations start at 1, so a duration of 3 sets progress
        // 2.
        sbDuration.progress = item.duration - 1

        sbDuration.setOnSeekBarChangeListener(SeekLabelListener(tvDuration))
        AlertDialog.Builder(context).setTitle("按键持续时长")
                .setMessage("时长单位是帧，一帧大概是1/60秒。可依实际需求调整持续时长。")
                .setView(dialogView)
                .setNegativeButton("取消", null as DialogInterface.OnClickListener?)
                .setPositiveButton("确定") { di, _ -> applyDuration(i, sbDuration, di) }
                .show()
    }

    private fun applyDuration(i: Int, sbDuration: SeekBar, di: DialogInterface) {
        val value = mViewModel.selectedButton.value
        // Reads the selection again at confirm time, so the edit goes to whatever button is
        // selected then.
        val item = value?.itemGroups?.get(i) ?: return
        item.duration = sbDuration.progress + 1
        // The item is changed in place. Reassigning the entry to the LiveData keyed by
        // selectedSuper is what notifies observers.
        mViewModel.buttonsByType[mViewModel.selectedSuper.value]?.value = value
    }

    internal class SeekLabelListener(private val view: TextView) : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Mirrors the dialog's progress-to-duration offset, so progress 0 reads as 1 frame.
            view.text = "${progress + 1}帧"
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }
    }
}
