package vn.evtaria.riki._re.base.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import vn.evtaria.riki._re.domain.entities.Resource

/**
 * A server time "yyyy-MM-dd HH:mm:ss" told relative to currentTimeMillis: "Vừa xong", "5 phút
 * trước", "3 giờ trước", "2 ngày trước", or its date after 30 days. Other text is returned as is.
 */
fun String.compareWithTime(currentTimeMillis: Long): String {
    val time = (try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(this)
    } catch (e: ParseException) {
        null
    }) ?: return this
    val minutes = (currentTimeMillis - time.time) / 60_000
    return when {
        minutes < 1 -> "Vừa xong"
        minutes < 60 -> "$minutes phút trước"
        minutes < 24 * 60 -> "${minutes / 60} giờ trước"
        minutes < 30 * 24 * 60 -> "${minutes / (24 * 60)} ngày trước"
        else -> SimpleDateFormat("dd/MM/yyyy", Locale.US).format(time)
    }
}

/**
 * On success the block builds the new resource; loading, error and expired carry their message
 * over without data.
 */
fun <T, R> Resource<T>.convertResource(block: () -> Resource<R>): Resource<R> =
    if (status == Resource.Status.SUCCESS) block() else Resource(status, null, message)
