/*
 * Inflates a layout that holds one text field, and sets its text through a chainable setter.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.layout_text_content.view.*
import vn.evtaria.riki.R

class TextContentView(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {
    init {
        inflate(context, R.layout.layout_text_content, this)
    }

    /**
     * Each call replaces the earlier text and returns this for chaining.
     */
    fun setContent(content: String): TextContentView {
        textContentDescription.text = content

        return this
    }
}
