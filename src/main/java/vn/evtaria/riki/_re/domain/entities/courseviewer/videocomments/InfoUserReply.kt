/*
 * Author of a ReplyInComment, with the same fields as InfoUserComment.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer.videocomments

data class InfoUserReply(
    val id: Int?,
    val name: String?,
    val avatar: String?,
    val admin: Int?
)
