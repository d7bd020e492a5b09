/*
 * Holds one test record decoded by Gson, linked to its course, lesson, part and video by numeric
 * IDs.
 */
package vn.evtaria.riki._re.domain.entities.coursedetail

import com.google.gson.annotations.SerializedName

/**
 * Updated is kept as raw, unparsed text, and any key missing from the JSON leaves its field null.
 */
data class TestUnit(
    @SerializedName("ID")
    val iD: Int?,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Code")
    val code: String?,
    @SerializedName("CourseID")
    val courseID: Int?,
    @SerializedName("LessonID")
    val lessonID: Int?,
    @SerializedName("PartID")
    val partID: Int?,
    @SerializedName("VideoID")
    val videoID: Int?,
    @SerializedName("Updated")
    val updated: String?
)
