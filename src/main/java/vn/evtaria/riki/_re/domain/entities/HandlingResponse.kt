/*
 * Gson-mapped response pairing the Status object under "status" with optional data.
 */
package vn.evtaria.riki._re.domain.entities

import com.google.gson.annotations.SerializedName

data class HandlingResponse <D>(
    @SerializedName("status")
    val status: Status,
    @SerializedName("data")
    val data: D?
)
