package vn.evtaria.riki._re.ui.screen.testgeneral

import android.view.View

/**
 * Listener rỗng dùng trong showJLPTResultView.
 */
object JlptResultViewNoOpListener : (View) -> Unit {
    /**
     * Ignores the view and does nothing. As an object, one instance is shared by every caller.
     */
    override fun invoke(view: View) {
        // no-op
    }
}
