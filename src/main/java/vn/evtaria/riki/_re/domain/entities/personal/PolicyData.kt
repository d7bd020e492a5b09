/*
 * Wraps the policies array, which stays null when it is absent from the JSON.
 */
package vn.evtaria.riki._re.domain.entities.personal

import com.google.gson.annotations.SerializedName

class PolicyData(
    @SerializedName("policies")
    val policies: List<Policy>?
)
