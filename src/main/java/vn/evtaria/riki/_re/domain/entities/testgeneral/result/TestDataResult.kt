/*
 * Top-level result payload holding the histories JSON array as HistoryResult entries, which is
 * null when absent.
 */
package vn.evtaria.riki._re.domain.entities.testgeneral.result

import com.google.gson.annotations.SerializedName

data class TestDataResult(
    @SerializedName("histories") val histories: List<HistoryResult>?
)
