/*
 * Holds one past examination with its per-part scores; only start_time and end_time are renamed,
 * so typeItem and typeExam need those exact JSON keys.
 */
package vn.evtaria.riki._re.domain.entities.testhistory

import com.google.gson.annotations.SerializedName

data class HistoryExamination(
    val title: String?,
    val typeItem: Int?,
    val typeExam: String?,
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("end_time") val endTime: String?,
    val total: String?,
    val pass: Int?,
    val parts: List<HistoryPartOfExam>?
)
