/*
 * One Gson-parsed ranking row, where JSON avatar_url maps to avatarUrl and every field may be
 * null.
 */
package vn.evtaria.riki._re.domain.entities.ranking

import com.google.gson.annotations.SerializedName

data class Chart(
    val rank: Int?,
    val name: String?,
    @SerializedName("avatar_url")
    val avatarUrl: String?,
    val score: String?,
    val highlight: Int?
)
