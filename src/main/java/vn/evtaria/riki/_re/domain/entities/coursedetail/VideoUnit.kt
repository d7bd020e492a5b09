/*
 * Holds one video record decoded by Gson; LessonUnit collects these in its videos list.
 */
package vn.evtaria.riki._re.domain.entities.coursedetail

import com.google.gson.annotations.SerializedName

/**
 * SerializedName keys must match the JSON exactly, including case; Type is an Int here, while
 * LessonUnit's Type is a String, and Time stays text.
 */
data class VideoUnit(
    @SerializedName("ID")
    val iD: Int?,
    @SerializedName("LessonID")
    val lessonID: Int?,
    @SerializedName("CourseID")
    val courseID: Int?,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Code")
    val code: String?,
    @SerializedName("File")
    val file: String?,
    @SerializedName("Activity")
    val activity: Int?,
    @SerializedName("Type")
    val type: Int?,
    @SerializedName("Time")
    val time: String?,
    @SerializedName("Video")
    val video: String?,
    @SerializedName("TransCode")
    val transCode: String?,
    @SerializedName("FileTemp")
    val fileTemp: String?
)
