/*
 * Extends ScrollView with a vertical overscroll allowance scaled by screen density, a spring back
 * to the top or bottom edge when a nested scroll ends, and hooks for pull-to-reload. overScrollBy
 * stores the current scroll range and puts the allowance in place of the caller's limit.
 * onOverScrolled stores the clamp flag and position and reports top-edge positions to the
 * registered callback. stopNestedScroll and onTouchEvent then act on that stored state. Callback
 * events reach a listener only after setOverScrollViewCallback has been called, and needReload
 * fires once until needSingleReload is set back to true.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class BounceScrollView : ScrollView {
    companion object {
        private const val MAX_Y_OVER_SCROLL_DISTANCE = 80
    }

    public interface ScrollYOverNegativeCallback {
        fun overYCallback(coordinateY: Int, maxYOver: Int)
        fun needReload()
    }

    private var scrollYOverNegativeCallback: ScrollYOverNegativeCallback? = null
    private var maxYOverScrollDistance: Int = 0
    private var isClampedY = false
    private var positionScrollY: Int = 0
    /**
     * Vertical scroll range from the latest overScrollBy call, used by stopNestedScroll as the
     * bottom edge.
     */
    private var scrollRangeY: Int = 0

    /**
     * Set by gestureListener; flingChecker clears it once the scroll position stops changing.
     */
    internal var isFlinging: Boolean = false
    private var previousScrollY: Int = 0
    private lateinit var flingChecker: Runnable
    private val gestureListener = object : IGestureListener {
        override fun onFlingStarted() {
            isFlinging = true
        }

        override fun onFlingStopped() {
            isFlinging = false
        }
    }

    /**
     * Guards needReload so it fires once per pull; nothing in this class sets it back to true, so
     * the owner must do so to allow another reload.
     */
    public var needSingleReload: Boolean = true

    constructor(context: Context) : super(context) {
        initBounceScrollView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initBounceScrollView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initBounceScrollView(context)
    }

    private fun initBounceScrollView(context: Context) {
        //get the density of the screen and do some maths with it on the max overscroll distance
        //variable so that you get similar behaviors no matter what the screen size

        val metrics = context.resources.displayMetrics
        val density = metrics.density
        // For example, a density of 2.75 gives 220 px.
        maxYOverScrollDistance = (density * MAX_Y_OVER_SCROLL_DISTANCE).toInt()
        // Polls the scroll position until it stops changing, which marks the end of a fling
        flingChecker = object : Runnable {
            override fun run() {
                val currentScrollY = this@BounceScrollView.scrollY
                if (previousScrollY - currentScrollY == 0) {
                    gestureListener.onFlingStopped()
                    removeCallbacks(flingChecker)
                } else {
                    previousScrollY = this@BounceScrollView.scrollY
                    postDelayed(flingChecker, 40)
                }
            }
        }
    }

    override fun overScrollBy(
        deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int,
        scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        // Keeps the current range, so content that grew or shrank since an earlier overscroll
        // springs back to its own bottom edge.
        this.scrollRangeY = scrollRangeY
        return super.overScrollBy(
            deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
            maxOverScrollX, maxYOverScrollDistance, isTouchEvent
        )
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        this.isClampedY = clampedY
        this.positionScrollY = scrollY
        // Reports positions at the top edge or above it, zero included, together with the pixel
        // allowance.
        if (scrollY <= 0) {
            scrollYOverNegativeCallback?.overYCallback(scrollY, maxYOverScrollDistance)
        }
    }

    override fun stopNestedScroll() {
        super.stopNestedScroll()
        if (isClampedY || positionScrollY < 0) {
            // Target choice, with range 1000 and allowance 220: position -50 is below the range,
            // so it goes to the top; 1100 lies within range plus 230, so it returns to 1000; 1300
            // exceeds 1230 and also goes to the top.
            if (scrollRangeY > positionScrollY
                || (scrollRangeY + maxYOverScrollDistance + 10) < positionScrollY
            ) {
                postDelayed({ smoothScrollTo(0, 0) }, 0)
            } else {
                postDelayed({ smoothScrollTo(0, scrollRangeY) }, 0)
            }
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_MOVE -> {
                // Fires only when the top overscroll equals the allowance exactly, that is, when
                // the pull has reached the clamp.
                if (-positionScrollY == maxYOverScrollDistance) {
                    if (needSingleReload) {
                        scrollYOverNegativeCallback?.needReload()
                        needSingleReload = false
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
            }
        }
        return super.onTouchEvent(ev)
    }

    public interface IGestureListener {
        fun onFlingStarted()
        fun onFlingStopped()
    }

    public fun setOverScrollViewCallback(scrollYOverNegativeCallback: ScrollYOverNegativeCallback) {
        this.scrollYOverNegativeCallback = scrollYOverNegativeCallback
    }
}
