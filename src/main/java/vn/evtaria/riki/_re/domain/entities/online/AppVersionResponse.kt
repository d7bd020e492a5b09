/*
 * Gson-mapped response pairing a Status with nullable per-platform version data under the "data"
 * key.
 */
package vn.evtaria.riki._re.domain.entities.online

import com.google.gson.annotations.SerializedName
import vn.evtaria.riki._re.domain.entities.Status

data class AppVersionResponse(
    @SerializedName("status")
    val status: Status,
    @SerializedName("data")
    val data: DataAppVersion?
)
