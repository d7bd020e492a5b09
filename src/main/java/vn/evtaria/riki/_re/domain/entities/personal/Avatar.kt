package vn.evtaria.riki._re.domain.entities.personal

import com.google.gson.annotations.SerializedName

/**
 * Gson maps access_token to token.
 */
data class Avatar(
    @SerializedName("access_token")
    val token: String,
    @SerializedName("thumbnail")
    val thumbnail: String,
)
