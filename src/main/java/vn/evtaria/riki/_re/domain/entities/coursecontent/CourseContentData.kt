/*
 * Gson model for course content: the course title and its phases, read from the "phases" key.
 */
package vn.evtaria.riki._re.domain.entities.coursecontent

import com.google.gson.annotations.SerializedName

data class CourseContentData(
    @SerializedName("title")
    val titleCourse: String?,

    @SerializedName("phases")
    val listPhasesOfCourse: List<PhaseOfCourse>?
)
