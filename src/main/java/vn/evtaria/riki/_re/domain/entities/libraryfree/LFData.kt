/*
 * Holds the lesson video list that Gson reads from the lesson_videos key.
 */
package vn.evtaria.riki._re.domain.entities.libraryfree

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LFData (
    @SerializedName("lesson_videos")
    @Expose
    val lessonVideos: List<LFLessonVideo>?
)
