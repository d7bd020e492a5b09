/*
 * Holds a test unit's title, reference point and exercise list, parsed by Gson from JSON.
 */
package vn.evtaria.riki._re.domain.entities.testunit

import com.google.gson.annotations.SerializedName

data class TestUnitDataRS(
    val id: Int?,
    val title: String?,
    @SerializedName("reference_point")
    val referencePoint: Int?,
    @SerializedName("excercises")
    val exerciseRS: List<ExerciseRS>?
)
