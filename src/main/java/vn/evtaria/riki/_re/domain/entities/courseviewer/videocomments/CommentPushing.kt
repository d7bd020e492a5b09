/*
 * Request body for posting a comment; unlike the parsed models, every field is non-null.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer.videocomments

import com.google.gson.annotations.SerializedName

data class CommentPushing(
    @SerializedName("id_topic")
    val idTopic: Int,
    @SerializedName("comment")
    val contentComment:String,
    @SerializedName("id_parent")
    val idParent: Int
)
