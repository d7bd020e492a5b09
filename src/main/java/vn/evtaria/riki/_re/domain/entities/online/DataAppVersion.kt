/*
 * Version strings per platform, each null when the JSON omits that key.
 */
package vn.evtaria.riki._re.domain.entities.online

import com.google.gson.annotations.SerializedName

data class DataAppVersion(
    @SerializedName("ios")
    val ios: String?,
    @SerializedName("android")
    val android: String?,
)
