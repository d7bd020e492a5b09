package vn.evtaria.riki._re.base

import android.view.View
import android.widget.ImageView
import vn.evtaria.riki.R

/**
 * scrollAlpha is the scroll distance at which the top background reaches zero alpha.
 */
class ScrollParallaxListener(
    private val baseView: View,
    private val scrollAlpha: Float,
    private val scrollScale: Float
): View.OnScrollChangeListener {
    override fun onScrollChange(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Fade the top background as the content scrolls up
        baseView.findViewById<ImageView>(R.id.baseBackgroundTop).alpha = 1f - (1f * scrollY) / scrollAlpha
        // On overscroll past the top, enlarge the background
        if (scrollY < 0) {
            // Here scrollY is negative, so the scale grows past 1; for example, scrollY -50 with
            // scrollScale 500 gives 1.1.
            baseView.findViewById<ImageView>(R.id.baseBackgroundTop).scaleX = 1f - (1f * scrollY) / scrollScale
            baseView.findViewById<ImageView>(R.id.baseBackgroundTop).scaleY = 1f - (1f * scrollY) / scrollScale
        }
    }
}
