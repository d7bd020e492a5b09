/*
 * Holds a parsed course-collection reply for Gson: a status and, when the JSON carries one, a data
 * block.
 */
package vn.evtaria.riki._re.domain.entities.coursecollection

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import vn.evtaria.riki._re.domain.entities.Status

data class CourseCollectionsResponse (
  @SerializedName("status") @Expose val status: Status,

  @SerializedName("data") @Expose val data: CourseData?
)
