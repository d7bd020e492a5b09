/*
 * Payload of a lesson detail response: title, video count, a vip flag held as a byte, and the
 * LessonVideo list.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer

import com.google.gson.annotations.SerializedName

data class LessonDetailData(
    @SerializedName("title")
    val title: String?,
    @SerializedName("number_video")
    val numberVideo: Int?,
    val vip: Byte,
    @SerializedName("lesson_videos")
    val lessonVideos: List<LessonVideo>?
)
