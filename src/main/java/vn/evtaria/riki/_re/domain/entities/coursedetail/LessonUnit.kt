/*
 * Holds one lesson decoded by Gson from JSON, with its videos and tests nested as VideoUnit and
 * TestUnit lists.
 */
package vn.evtaria.riki._re.domain.entities.coursedetail

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so an absent key leaves null; Order stays text, so comparing it
 * directly puts "10" before "2".
 */
data class LessonUnit(
    @SerializedName("ID")
    val iD: Int?,
    @SerializedName("CourseID")
    val courseID: Int?,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Order")
    val order: String?,
    @SerializedName("Type")
    val type: String?,
    @SerializedName("PartID")
    val partID: Int?,
    @SerializedName("Activity")
    val activity: Int?,
    @SerializedName("videos")
    val videos: List<VideoUnit>?,
    @SerializedName("test")
    val test: List<TestUnit>?
)
