/*
 * Second half of a card flip: the card is set edge-on at -90 degrees and turns back to face the
 * viewer over 300 ms. The overlay is hidden as the turn starts. When it ends, audio plays if
 * autoPlayAudio is set and the audio icon is visible. changeViewWhenFlip runs as soon as the
 * animation starts, not when it ends.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import vn.evtaria.riki.R

class FlipRunnable(private val flashCardView: FlashCardView, private val view: View) : Runnable {
    override fun run() {
        view.rotationY = -90f
        view
            .animate()
            .withLayer()
            .rotationY(0f)
            .scaleY(1f)
            .setDuration(300)
            .setInterpolator(DecelerateInterpolator())
            .withStartAction {
                view.findViewById<View>(R.id.overlayView).visibility = View.INVISIBLE
            }
            .withEndAction {
                if (flashCardView.autoPlayAudio && view.findViewById<ImageView>(R.id.iconAudio).visibility == View.VISIBLE) {
                    flashCardView.audioController.play()
                }
            }
            .start()

        flashCardView.changeViewWhenFlip(view)
    }
}
