package touch

import android.view.MotionEvent
import android.view.View

/**
 * Runs [onInput] when the button is pressed, then again and again while it is held.
 */
class OnInputButtonTouchListener(private val onInput: (View) -> Unit) : View.OnTouchListener {

    /**
     * Non-null only while a press is held. Clearing it stops the repeater.
     */
    private var heldView: View? = null

    private val repeater = object : Runnable {
        override fun run() {
            // A run that is already queued when the button is released finds null here and does
            // nothing.
            val view = heldView ?: return
            onInput(view)
            view.postDelayed(this, REPEAT_INTERVAL)
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                v.isPressed = true
                heldView = v
                onInput(v)
                // The first repeat comes after 400 ms, then one every 100 ms. A 1000 ms hold fires
                // 8 times: at 0, 400, 500 … 1000 ms.
                v.postDelayed(repeater, REPEAT_DELAY)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.isPressed = false
                heldView = null
                v.removeCallbacks(repeater)
            }
        }
        // Every event is consumed. Returning false on DOWN would mean the listener never sees the
        // UP or CANCEL that stops the repeats.
        return true
    }

    companion object {
        private const val REPEAT_DELAY = 400L
        private const val REPEAT_INTERVAL = 100L
    }
}
