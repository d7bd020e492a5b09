/*
 * Top-level Gson response: a Status plus a DataOnline that is null when the "data" key is absent
 * or null.
 */
package vn.evtaria.riki._re.domain.entities.online

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import vn.evtaria.riki._re.domain.entities.Status

data class OnlineResponse(
    @Expose
    @SerializedName("status")
    val status: Status,
    @Expose
    @SerializedName("data")
    val data: DataOnline?
)
