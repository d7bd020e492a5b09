/*
 * A replacement span that reserves room above the base text for a reading, then draws both centred
 * within the wider of their two widths.
 */
package vn.evtaria.riki._re.base.common

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.max

/**
 * Draws the reading at half size, centred above the base text.
 */
class RubySpan(private val ruby: String) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rubyPaint = rubyPaint(paint)
        if (fm != null) {
            paint.getFontMetricsInt(fm)
            val rubyHeight = (rubyPaint.descent() - rubyPaint.ascent()).toInt()
            // Raising ascent and top by the reading's height makes the line tall enough to hold
            // it.
            fm.ascent -= rubyHeight
            fm.top -= rubyHeight
        }
        // For example, base text 40 px wide and a reading 60 px wide give 60; draw then shifts the
        // base text 10 px right.
        return max(paint.measureText(text, start, end), rubyPaint.measureText(ruby)).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val rubyPaint = rubyPaint(paint)
        val baseWidth = paint.measureText(text, start, end)
        val rubyWidth = rubyPaint.measureText(ruby)
        val width = max(baseWidth, rubyWidth)
        canvas.drawText(text ?: "", start, end, x + (width - baseWidth) / 2, y.toFloat(), paint)
        canvas.drawText(ruby, x + (width - rubyWidth) / 2, y + paint.ascent() - rubyPaint.descent(), rubyPaint)
    }

    /**
     * A copy, so halving the text size leaves the caller's paint unchanged.
     */
    private fun rubyPaint(paint: Paint) = Paint(paint).apply { textSize = paint.textSize / 2 }
}
