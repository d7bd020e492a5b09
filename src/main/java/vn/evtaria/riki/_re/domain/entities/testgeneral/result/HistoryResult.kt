/*
 * Groups ExamResult entries under a type, with the examinations JSON key filling listExamResults.
 */
package vn.evtaria.riki._re.domain.entities.testgeneral.result

import com.google.gson.annotations.SerializedName

data class HistoryResult(
    val type: String?,
    @SerializedName("examinations") val listExamResults: List<ExamResult>?
)
