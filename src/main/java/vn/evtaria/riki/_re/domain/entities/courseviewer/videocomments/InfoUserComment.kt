/*
 * Author of a Comment; properties match JSON keys by name.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer.videocomments

data class InfoUserComment(
    val id: Int?,
    val name: String?,
    val avatar: String?,
    val admin: Int?
)
