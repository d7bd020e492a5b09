/*
 * Pairs a reply status with optional token data, so callers must handle data being null.
 */
package vn.evtaria.riki._re.domain.entities.login.loginresponse

import com.google.gson.annotations.SerializedName
import vn.evtaria.riki._re.domain.entities.Status

data class LoginResponse(
    @SerializedName("status")
    val status: Status,
    @SerializedName("data")
    val data: Data?
)
