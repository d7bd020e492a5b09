package vn.evtaria.riki._re.domain.entities.personal

import com.google.gson.annotations.SerializedName

/**
 * Gson maps access_token to token and thumbnail to x.
 */
data class Avatar(
    @SerializedName("access_token")
    val token: String,
    @SerializedName("thumbnail")
    val x: String,
)
