/*
 * Records progress on one item of a course part; by default it counts as completed, with point and
 * idLesson at -1 and currentTime at 0.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer

import com.google.gson.annotations.SerializedName

data class MarkedItem(
    val id: Int,
    @SerializedName("id_course")
    val courseID: Int,
    @SerializedName("id_part")
    val partID: Int,
    val type: Int,
    val point: Int = -1,
    val completed: Int = 1,
    @SerializedName("id_lesson")
    val idLesson: Int = -1,
    @SerializedName("current_time")
    val currentTime: Int = 0
)
