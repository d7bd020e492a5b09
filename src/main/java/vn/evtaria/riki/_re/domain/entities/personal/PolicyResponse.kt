/*
 * Pairs a Status with optional policy data, which is null when the JSON has none.
 */
package vn.evtaria.riki._re.domain.entities.personal

import com.google.gson.annotations.SerializedName

import vn.evtaria.riki._re.domain.entities.Status

data class PolicyResponse(
    @SerializedName("status")
    val status: Status,
    @SerializedName("data")
    val data: PolicyData?
)
