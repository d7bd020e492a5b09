/*
 * Drives a two-child FrameLayout with ViewDragHelper. The helper may capture only the second child
 * and keeps its left edge between minus the first child's width and 0. Touches reach the helper
 * through onInterceptTouchEvent and onTouchEvent. On release, open or close records isOpened,
 * fires the listener on a change, and either animates through computeScroll or jumps by relayout.
 * onLayout reapplies the open offset, so a relayout does not snap an open row shut.
 */
package vn.evtaria.riki._re.ui.uicomponents.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * Row with two children: the first is the back layer (placed at the end edge), the second the
 * front layer, which is swiped towards the start to reveal the back layer and swiped back to
 * cover it.
 */
class SwipeRevealLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Set before the view moves, so during a settle animation it already holds the target state.
     */
    var isOpened = false
        private set
    private var openStateListener: (opened: Boolean) -> Unit = {}

    private val mainView: View?
        get() = if (childCount >= 2) getChildAt(1) else null

    private val revealWidth: Int
        get() = if (childCount >= 2) getChildAt(0).width else 0

    private val dragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = child == mainView

        override fun getViewHorizontalDragRange(child: View) = revealWidth

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            left.coerceIn(-revealWidth, 0)

        // Returns the current top, so a drag never moves the row vertically.
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = child.top

        // With a 200 px back layer and no fling, a release at -120 opens and one at -80 closes;
        // any positive velocity closes.
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // A fling decides by its direction; a slow release opens past half the back layer.
            if (xvel < 0f || (xvel == 0f && releasedChild.left < -revealWidth / 2)) open(true) else close(true)
        }
    })

    fun open(animate: Boolean) {
        changeOpenState(true)
        moveMainViewTo(-revealWidth, animate)
    }

    fun close(animate: Boolean) {
        changeOpenState(false)
        moveMainViewTo(0, animate)
    }

    fun setOpenStateListener(listener: (opened: Boolean) -> Unit) {
        openStateListener = listener
    }

    private fun changeOpenState(opened: Boolean) {
        if (isOpened != opened) {
            isOpened = opened
            openStateListener(opened)
        }
    }

    private fun moveMainViewTo(left: Int, animate: Boolean) {
        val main = mainView ?: return
        // smoothSlideViewTo returns false when the view is already at the target. That case, like
        // animate=false, falls through to abort and relayout, where onLayout places the view.
        if (animate && dragHelper.smoothSlideViewTo(main, left, main.top)) {
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            dragHelper.abort()
            requestLayout()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // super.onLayout returns children to their laid-out positions, so an open row is shifted
        // again here. It is skipped while dragging or settling so the helper's own offset is not
        // doubled.
        if (isOpened && dragHelper.viewDragState == ViewDragHelper.STATE_IDLE) {
            mainView?.offsetLeftAndRight(-revealWidth)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true makes this layout receive the rest of the gesture after the helper
        // captures it.
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }
}
