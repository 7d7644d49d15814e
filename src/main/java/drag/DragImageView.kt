/*
 * Image view that starts a system drag-and-drop when touched down, carrying its SuperButtonItem
 * tag as local state. Super buttons are excluded and keep plain touch handling.
 */
package drag

import android.content.Context
import android.os.Build
import androidx.appcompat.widget.AppCompatImageView
import android.view.MotionEvent
import model.SuperButtonItem
import gamepad.ButtonResolver

/**
 * 可拖拽的图片按钮
 */
class DragImageView(context: Context) : AppCompatImageView(context) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The tag must be a SuperButtonItem. Any other tag makes this cast throw.
        val sb = tag as SuperButtonItem

        // 超级按钮不可拖拽
        if (ButtonResolver.InputType.BTN == sb.type && ButtonResolver.INSTANCE.getSuperButtons().contains(ButtonResolver.Button2.valueOf(sb.code)))
            return super.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_1_DOWN -> {
                // startDragAndDrop exists from API 24. Older versions use the deprecated
                // startDrag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    startDragAndDrop(null, DragShadowBuilder(this), tag, 0)
                else
                    startDrag(null, DragShadowBuilder(this), tag, 0)
            }
        }

        return super.onTouchEvent(event)
    }
}
