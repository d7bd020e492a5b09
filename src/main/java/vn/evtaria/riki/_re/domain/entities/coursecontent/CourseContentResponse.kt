/*
 * Gson model of a course-content reply, pairing a status with optional content data.
 */
package vn.evtaria.riki._re.domain.entities.coursecontent

import com.google.gson.annotations.SerializedName

import vn.evtaria.riki._re.domain.entities.Status

data class CourseContentResponse (
  @SerializedName("status")
  val status: Status,

  @SerializedName("data")
  val data: CourseContentData?
)
