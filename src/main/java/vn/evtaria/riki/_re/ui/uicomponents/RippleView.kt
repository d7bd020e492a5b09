/*
 * Draws a solid rounded pill inset by rippleSize, plus a fading ring. One repeating ValueAnimator
 * drives the ring; it stores its fraction, which onDraw reads.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import vn.evtaria.riki.R

/**
 * A rounded button whose outline keeps pulsing outwards once startRippleAnimation is called. Its
 * label is a child view.
 */
class RippleView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.app_main_color)
    }
    private val rippleSize = resources.getDimension(R.dimen.default_margin_small)
    private var fraction = 0F
    private var animator: ValueAnimator? = null

    init {
        // Layouts skip onDraw by default; without this, neither the pill nor the ring would
        // appear.
        setWillNotDraw(false)
    }

    fun startRippleAnimation() {
        // Repeated calls do not stack animators while one is running.
        if (animator?.isRunning == true) return
        animator = ValueAnimator.ofFloat(0F, 1F).apply {
            duration = 1500L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /**
     * Stops the infinite animation so it no longer invalidates a detached view.
     */
    override fun onDetachedFromWindow() {
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // At fraction 0 the ring sits on the pill's edge at alpha 90. At fraction 1 it reaches the
        // view's bounds at alpha 0.
        val grow = rippleSize * (1F - fraction)
        // The ring grows from the button's edge to the view's bounds while fading out.
        paint.alpha = (90 * (1F - fraction)).toInt()
        canvas.drawRoundRect(grow, grow, width - grow, height - grow, height / 2F, height / 2F, paint)
        paint.alpha = 255
        canvas.drawRoundRect(rippleSize, rippleSize, width - rippleSize, height - rippleSize,
            height / 2F, height / 2F, paint)
        super.onDraw(canvas)
    }
}
