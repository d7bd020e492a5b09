/*
 * Gson model of one course phase: its id, title and video description, a list of server items from
 * the "video_descriptions" key, an active value and its lesson titles.
 */
package vn.evtaria.riki._re.domain.entities.coursecontent

import com.google.gson.annotations.SerializedName

import vn.evtaria.riki._re.domain.entities.courseviewer.ItemServer

data class PhaseOfCourse(
    @SerializedName("id")
    val idPhase: Int?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("video_description")
    val videoDescription: String?,

    @SerializedName("video_descriptions")
    val listServers: List<ItemServer>?,

    @SerializedName("active")
    val active: Int?,

    @SerializedName("lesson_titles")
    val lessonTitles: List<LessonTitle>?
)
