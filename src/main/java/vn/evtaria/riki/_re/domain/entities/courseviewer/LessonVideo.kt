/*
 * One lesson_videos entry, grouping Document items under a title and type; id uses its property
 * name.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer

import com.google.gson.annotations.SerializedName

data class LessonVideo(
    val id: Int?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("documents")
    val documents: List<Document>?
)
