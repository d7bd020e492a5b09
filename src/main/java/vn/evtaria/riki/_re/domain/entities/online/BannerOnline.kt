/*
 * Gson banner model; @Expose keeps both nullable fields when Gson is set to require that
 * annotation.
 */
package vn.evtaria.riki._re.domain.entities.online

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BannerOnline(
    @Expose
    @SerializedName("link")
    val link: String?,
    @Expose
    @SerializedName("thumbnail")
    val thumbnail: String?
)
