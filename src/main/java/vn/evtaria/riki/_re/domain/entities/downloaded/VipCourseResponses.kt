/*
 * Maps a reply's status and a nullable VipCourse payload from JSON via Gson.
 */
package vn.evtaria.riki._re.domain.entities.downloaded

import com.google.gson.annotations.SerializedName
import vn.evtaria.riki._re.domain.entities.Status

data class VipCourseResponses(
    @SerializedName("status")  val status: Status,
    @SerializedName("data")  val data: VipCourse?
)
