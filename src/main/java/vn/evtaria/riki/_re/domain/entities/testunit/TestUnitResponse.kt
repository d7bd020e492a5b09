/*
 * Wraps a test unit payload with its Status; the data part may be null.
 */
package vn.evtaria.riki._re.domain.entities.testunit

import com.google.gson.annotations.SerializedName
import vn.evtaria.riki._re.domain.entities.Status

data class TestUnitResponse(
    @SerializedName("status")
    val status: Status,
    @SerializedName("data")
    val dataRS: TestUnitDataRS?
)
