/*
 * Holds a whole test from JSON: its id, title, type, total point bounds and its parts under the
 * examinations key.
 */
package vn.evtaria.riki._re.domain.entities.testgeneral

import com.google.gson.annotations.SerializedName

/**
 * Here max_point and min_point are totals for the test, while PartOfExaminationRS reads the same
 * keys as bounds for each part.
 */
data class TestGeneralDataRS(
    val id: Int?,
    val title: String?,
    @SerializedName("max_point") val maxPointTotal: Int?,
    @SerializedName("min_point") val minPointTotal: Int?,
    val type: String?,
    @SerializedName("examinations") val listPartOfExaminationRS: List<PartOfExaminationRS>
)
