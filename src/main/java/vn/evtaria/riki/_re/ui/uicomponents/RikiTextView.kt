/*
 * A text view that falls back to the app's default text colour when its attributes set no
 * textColor.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import vn.evtaria.riki.R

class RikiTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    companion object {
        const val NONE_COLOR = -69
    }

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textColor))
        // NONE_COLOR is returned when the attribute is absent, and it is the only value that
        // triggers the fallback colour below.
        val color = typedArray.getColor(0, NONE_COLOR)
        // The typed array is released right after reading, before any colour is applied.
        typedArray.recycle()

        if (color == NONE_COLOR) {
            setTextColor(ContextCompat.getColor(context, R.color.color_text_default))
        }
    }
}
