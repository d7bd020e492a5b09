/*
 * Runnable that makes the card's overlayView visible again, the view FlipRunnable hides.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.view.View

import vn.evtaria.riki.R

class ShowOverlayRunnable(private val view: View) : Runnable {
    override fun run() {
        view.findViewById<View>(R.id.overlayView).visibility = View.VISIBLE
    }
}
