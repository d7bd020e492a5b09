/*
 * Clips the normal image drawing to a centred circle whose diameter is the shorter side of the
 * view.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that shows its image inside the largest circle fitting the view (avatars).
 */
class CircleImageVIew(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val clipPath = Path()

    override fun onDraw(canvas: Canvas) {
        clipPath.reset()
        // Rebuilt on every draw so it follows size changes; a 200x100 view gives radius 50 at
        // (100, 50).
        clipPath.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
    }
}
