/*
 * Holds one course's examinations, with the JSON key type read into titleCourse.
 */
package vn.evtaria.riki._re.domain.entities.testhistory

import com.google.gson.annotations.SerializedName

data class HistoryCourse(
    @SerializedName("type") val titleCourse: String?,
    val examinations: List<HistoryExamination>?
)
