/*
 * Reply held in Comment.replies; it has no replies of its own, so the model stops at one level of
 * nesting.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer.videocomments

import com.google.gson.annotations.SerializedName

data class ReplyInComment(
    val id: Int?,
    val comment: String?,
    @SerializedName("topic_id")
    val topicId: Int?,
    @SerializedName("parent_id")
    val parentId: Int?,

    @SerializedName("created_at")
    var createdAt: String?,

    @SerializedName("updated_at")
    val updatedAt: String?,
    val type: Int?,
    @SerializedName("user")
    val infoUserReply: InfoUserReply?
)
