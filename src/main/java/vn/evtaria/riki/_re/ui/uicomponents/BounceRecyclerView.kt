/*
 * Extends RecyclerView so it can overscroll vertically up to a distance scaled by screen density,
 * and springs back when a nested scroll ends. overScrollBy puts that distance in place of the
 * caller's vertical limit. onOverScrolled records whether the last overscroll hit the limit and
 * the resulting scrollY. stopNestedScroll reads those two fields to decide whether to queue a
 * smooth scroll to the first item.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki._re.base.RikiApplication

class BounceRecyclerView : RecyclerView {

    companion object {
        /**
         * Overscroll limit in density-independent units; initBounceRecyclerView turns it into
         * pixels.
         */
        private const val MAX_Y_OVER_SCROLL_DISTANCE = 60
    }

    private var mMaxYOverScrollDistance: Int = 0
    private var isClampedY = false
    private var positionScrollY: Int = 0

    constructor(context: Context) : super(context) {
        initBounceRecyclerView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initBounceRecyclerView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initBounceRecyclerView(context)
    }

    private fun initBounceRecyclerView(context: Context) {
        //get the density of the screen and do some maths with it on the max overscroll distance
        //variable so that you get similar behaviors no matter what the screen size
        val metrics = context.resources.displayMetrics
        val density = metrics.density
        // For example, a density of 2.0 gives 120 px and 2.75 gives 165 px; toInt drops any
        // fraction.
        mMaxYOverScrollDistance = (density * MAX_Y_OVER_SCROLL_DISTANCE).toInt()
    }


    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        // Only the vertical limit is replaced; the horizontal limit passes through unchanged.
        return super.overScrollBy(
            deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
            maxOverScrollX, mMaxYOverScrollDistance, isTouchEvent
        )
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        this.isClampedY = clampedY
        positionScrollY = scrollY
    }

    override fun stopNestedScroll() {
        super.stopNestedScroll()
        // Springs back when the last overscroll was clamped at the limit or left the view above
        // its top, posting through the shared main handler after 40 ms.
        if (isClampedY || positionScrollY < 0) {
            RikiApplication.mainHandler.postDelayed(
                { smoothScrollToPosition(0) }, 40
            )
        }
    }
}
