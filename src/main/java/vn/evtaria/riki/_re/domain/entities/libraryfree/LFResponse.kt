/*
 * Top-level free-library reply, with a Status from the status key and an optional LFData from the
 * data key.
 */
package vn.evtaria.riki._re.domain.entities.libraryfree

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import vn.evtaria.riki._re.domain.entities.Status

data class LFResponse (
    @SerializedName("status")
    @Expose
    val status: Status,
    @SerializedName("data")
    @Expose
    val lfData: LFData?,
)
