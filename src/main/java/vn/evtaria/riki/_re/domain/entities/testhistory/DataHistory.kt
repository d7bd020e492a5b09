/*
 * Maps the histories JSON array to HistoryCourse entries, and the constructor argument defaults to
 * null.
 */
package vn.evtaria.riki._re.domain.entities.testhistory

import com.google.gson.annotations.SerializedName

data class DataHistory(
    @SerializedName("histories") val listHistoryCourse: List<HistoryCourse>? = null
)
