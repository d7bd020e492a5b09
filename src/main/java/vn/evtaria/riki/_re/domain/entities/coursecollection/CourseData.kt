/*
 * Gson model for a collection's title and its course items, read from the "course_categories" key.
 */
package vn.evtaria.riki._re.domain.entities.coursecollection

import com.google.gson.annotations.SerializedName

data class CourseData(
    val title: String,

    @SerializedName("course_categories")
    val listCourseItem: List<CourseItem>?
)
