/*
 * Gson model of one comment on a topic, with its author and nested replies; @SerializedName maps
 * snake_case JSON keys to the properties.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer.videocomments

import com.google.gson.annotations.SerializedName

/**
 * createdAt is a var, so it can be reassigned after parsing, while every other property stays
 * fixed.
 */
data class Comment(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("comment")
    val comment: String?,

    @SerializedName("topic_id")
    val topicId: Int?,

    @SerializedName("parent_id")
    val parentId: Int?,

    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("type")
    val type: Int?,
    @SerializedName("user")
    val user: InfoUserComment?,
    @SerializedName("replies")
    val replies: List<ReplyInComment>?,
)
