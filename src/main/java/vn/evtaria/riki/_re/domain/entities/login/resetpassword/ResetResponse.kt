/*
 * Pairs a reply status with untyped data that defaults to null.
 */
package vn.evtaria.riki._re.domain.entities.login.resetpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import vn.evtaria.riki._re.domain.entities.Status

/**
 * Because data is typed Any, Gson fills it with generic maps, lists, strings or numbers.
 */
data class ResetResponse(
    @Expose
    @SerializedName("status")
    val status: Status,

    @Expose
    @SerializedName("data")
    var data: Any? = null
)
