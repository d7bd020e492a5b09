/*
 * An edit text that reports Back key presses to a registered callback before the input method
 * handles them. Calls are debounced, so at most one call happens per 300 ms window. The event
 * still goes on to the default handling, so the keyboard keeps its usual Back behaviour.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.KeyEvent

import com.google.android.material.textfield.TextInputEditText

@Suppress("DEPRECATION")
class RikiTextInputEditText(context: Context, attrs: AttributeSet) :
    TextInputEditText(context, attrs) {

    /**
     * Starts at 0, so the window check below is measured against the start of uptime for the first
     * Back press.
     */
    private var lastTimeInvokeCallback = 0L
    private var keyPreImeCallback: (code: Int) -> Unit = {}

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {

        val currentClicked = SystemClock.uptimeMillis()

        // Back key presses closer than 300 ms apart are ignored
        if (currentClicked - lastTimeInvokeCallback >= 300L) {
            // Only a Back key both fires the callback and resets the timer. Other keys never move
            // the 300 ms window.
            if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
                event.keyCode?.let { keyPreImeCallback(it) }
                lastTimeInvokeCallback = currentClicked
            }
        }

        // The superclass result is returned whether or not the callback fired.
        return super.onKeyPreIme(keyCode, event)
    }

    fun setOnKeyImeCallback(keyPreImeCallback: (code: Int) -> Unit) {
        this.keyPreImeCallback = keyPreImeCallback
    }
}
