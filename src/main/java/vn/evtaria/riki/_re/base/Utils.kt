package vn.evtaria.riki._re.base

import android.content.Context
import android.os.Environment
import android.text.Spanned
import androidx.core.text.HtmlCompat
import java.util.Locale
import vn.evtaria.riki._re.base.common.RubyTagHandler

object Utils {

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Ruby readings become RubySpans, so they are drawn over the text but are not part of it.
     */
    fun handleHtml(html: String?): Spanned =
        HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY, null, RubyTagHandler(html ?: ""))

    /**
     * Always "HH:mm:ss", e.g. 3_723_000 gives "01:02:03".
     */
    fun convertMillisecondsToHMS(millis: Long): String = String.format(
        Locale.US, "%02d:%02d:%02d", millis / 3_600_000, millis / 60_000 % 60, millis / 1_000 % 60
    )

    /**
     * A status bar taller than the standard 24dp is taken as a notch.
     */
    fun checkDeviceHasNotch(context: Context): Boolean =
        getStatusBarHeight(context) > 24 * context.resources.displayMetrics.density

    fun getFreeSpaceOnStorageGB(): Double =
        Environment.getExternalStorageDirectory().usableSpace / (1024.0 * 1024.0 * 1024.0)
}
