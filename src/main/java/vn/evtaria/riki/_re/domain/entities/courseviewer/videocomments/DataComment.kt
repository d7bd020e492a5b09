/*
 * Holds the list read from the JSON key "comments", or null.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer.videocomments

import com.google.gson.annotations.SerializedName

data class DataComment(
    @SerializedName("comments")
    val listComments: List<Comment>?
)
