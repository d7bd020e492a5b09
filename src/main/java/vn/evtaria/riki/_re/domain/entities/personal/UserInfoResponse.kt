/*
 * Pairs a Status with optional UserData, which is null when the JSON has none.
 */
package vn.evtaria.riki._re.domain.entities.personal

import com.google.gson.annotations.SerializedName

import vn.evtaria.riki._re.domain.entities.Status

data class UserInfoResponse(
    @SerializedName("status")
    val status: Status,
    @SerializedName("data")
    val data: UserData?
)
