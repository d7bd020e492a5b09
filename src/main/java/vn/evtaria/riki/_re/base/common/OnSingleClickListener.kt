package vn.evtaria.riki._re.base.common

import android.os.SystemClock
import android.view.View

/**
 * Clicks that follow the last handled one within timeInterval ms are dropped.
 */
abstract class OnSingleClickListener(private val timeInterval: Int) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(view: View?) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < timeInterval) return
        lastClickTime = now
        onSingleClick(view)
    }

    abstract fun onSingleClick(view: View?)
}
