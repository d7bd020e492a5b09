/*
 * Gson-mapped status with nullable code and message, separate from Resource.Status.
 */
package vn.evtaria.riki._re.domain.entities

import com.google.gson.annotations.SerializedName

data class Status(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("message")
    val message: String?
)
