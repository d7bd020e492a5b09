/*
 * Holds an optional title and examination templates read from the JSON key examinations.
 */
package vn.evtaria.riki._re.domain.entities.examinations

import com.google.gson.annotations.SerializedName

data class DataExaminations(
    val title: String?,
    @SerializedName("examinations") val listTemplateExaminations: List<TemplateExamination>?

)
