/*
 * Maps one examination part from JSON with Gson, reading time_break, max_point, min_point and
 * excercises into the renamed fields; the other keys match the property names.
 */
package vn.evtaria.riki._re.domain.entities.testgeneral

import com.google.gson.annotations.SerializedName

import vn.evtaria.riki._re.domain.entities.testunit.ExerciseRS

/**
 * Only listExerciseRS is declared non-null; every other field may be null.
 */
data class PartOfExaminationRS(
    val id: Int?,
    val title: String?,
    val duration: Int?,
    val type: Int?,
    @SerializedName("time_break") val timeBreak: Int?,
    val audio: String?,
    @SerializedName("max_point") val maxPointPart: Int?,
    @SerializedName("min_point") val minPointPart: Int?,
    @SerializedName("excercises") val listExerciseRS: List<ExerciseRS>
)
