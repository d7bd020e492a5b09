package vn.evtaria.riki._re.ui.screen.testcomposite

import android.view.View

// jlptResultView click handler
internal object JlptResultViewClickAction : (View) -> Unit {
    /**
     * Ignores the click; the view just needs a handler.
     */
    override fun invoke(view: View) {
        // No-op click action
    }
}
