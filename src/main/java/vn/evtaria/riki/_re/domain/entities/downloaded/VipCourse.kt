/*
 * Wraps the vip_courses JSON string, mapped by Gson to vipCourses.
 */
package vn.evtaria.riki._re.domain.entities.downloaded

import com.google.gson.annotations.SerializedName

data class VipCourse (
    @SerializedName("vip_courses")  val vipCourses: String
)
