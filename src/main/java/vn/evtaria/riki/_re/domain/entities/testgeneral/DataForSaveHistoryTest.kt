/*
 * Carries start and end times, exam id and answers as strings; Gson reads and writes the first
 * three under snake_case keys.
 */
package vn.evtaria.riki._re.domain.entities.testgeneral

import com.google.gson.annotations.SerializedName

data class DataForSaveHistoryTest (
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("id_exam") val idExam: String?,
    @SerializedName("end_time") val endTime: String?,
    val answers: String?
){}
