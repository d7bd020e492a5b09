package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import vn.evtaria.riki.R

/**
 * Dims the screen and cuts a lit frame around one view at a time, with its description below or
 * above it. Each tap moves to the next view; after the last one the overlay hides and the cancel
 * listener runs.
 */
class HighLightTutorialView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val focuses = ArrayList<Pair<String, View>>()
    private var position = 0
    private var cancelListener: () -> Unit = {}

    private val backgroundPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.app_transparent_black_60)
    }
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = resources.getDimension(R.dimen.text_size_large)
    }
    private val margin = resources.getDimension(R.dimen.default_margin_normal)
    private val locationSelf = IntArray(2)
    private val locationTarget = IntArray(2)

    init {
        // The cleared frame needs a layer of its own, or it would cut through the window.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setOnClickListener { nextFocus() }
    }

    /**
     * Keys are the descriptions, values the views to light, in the map's order; null views are
     * skipped.
     */
    fun focusToView(views: Map<String, View?>): HighLightTutorialView {
        focuses.clear()
        views.forEach { (description, view) -> if (view != null) focuses.add(description to view) }
        position = 0
        visibility = if (focuses.isEmpty()) INVISIBLE else VISIBLE
        bringToFront()
        invalidate()
        return this
    }

    fun setCancelListener(listener: () -> Unit) {
        this.cancelListener = listener
    }

    fun clearView() {
        focuses.clear()
        position = 0
        invalidate()
    }

    private fun nextFocus() {
        position++
        if (position >= focuses.size) {
            clearView()
            visibility = INVISIBLE
            cancelListener()
        } else {
            invalidate()
        }
    }

    @Suppress("DEPRECATION")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val (description, target) = focuses.getOrNull(position) ?: return
        canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), backgroundPaint)

        getLocationInWindow(locationSelf)
        target.getLocationInWindow(locationTarget)
        val left = (locationTarget[0] - locationSelf[0]).toFloat()
        val top = (locationTarget[1] - locationSelf[1]).toFloat()
        val frame = RectF(left - margin, top - margin, left + target.width + margin, top + target.height + margin)
        canvas.drawRoundRect(frame, margin, margin, clearPaint)

        val text = description + "\n" + resources.getString(R.string.tutorial_view_text_tap_to_continue)
        val textWidth = (width - 4 * margin).toInt().coerceAtLeast(1)
        val layout = StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1F, 0F, false)
        // Below the frame when there is room, otherwise above it.
        val textTop = if (frame.bottom + margin + layout.height <= height) frame.bottom + margin
        else frame.top - margin - layout.height
        canvas.save()
        canvas.translate(2 * margin, textTop)
        layout.draw(canvas)
        canvas.restore()
    }
}
