/*
 * Gson-mapped result of one exam, where the start_time and end_time JSON keys map to camelCase
 * properties and every field may be null.
 */
package vn.evtaria.riki._re.domain.entities.testgeneral.result

import com.google.gson.annotations.SerializedName

data class ExamResult(
    val title: String?,
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("end_time") val endTime: String?,
    val total: String?,
    val pass: Int?,
    val parts: List<PartResult>?
)
