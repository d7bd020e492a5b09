/*
 * Click handler that does nothing, for places that need a (View) -> Unit.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.view.View

object NoOpClickAction : (View) -> Unit {
    override fun invoke(view: View) {
    }
}
