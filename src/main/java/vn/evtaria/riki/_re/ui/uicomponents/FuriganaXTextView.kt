/*
 * A TextView that shows HTML converted by Utils.handleHtml. Before setting the text, it applies
 * 1.4 line spacing and padding.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Utils

class FuriganaXTextView : TextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setHtmlText(htmlString: String) {
        val sidePadding = resources.getDimensionPixelSize(R.dimen.default_margin_small)

        setLineSpacing(0f, 1.4f)
        // The top padding is half the text size plus 5 pixels, so 40 px text gives 25 px. The
        // sides use the small default margin, and the bottom padding is zero.
        setPadding(sidePadding, (textSize / 2 + 5).toInt(), sidePadding, 0)
        text = Utils.handleHtml(htmlString)
    }
}
