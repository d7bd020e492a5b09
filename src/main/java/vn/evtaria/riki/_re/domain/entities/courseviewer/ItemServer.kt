/*
 * One entry of a Document's videos list: a titled, typed URL.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer

data class ItemServer(
    val title: String?,
    val url: String?,
    val type: String?
)
