/*
 * Holds one answer option parsed by Gson, with every field nullable.
 */
package vn.evtaria.riki._re.domain.entities.testunit

import com.google.gson.annotations.SerializedName

data class AnswerRS(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("answer")
    val answer: String?,
    @SerializedName("type")
    val type: Int?
)
