/*
 * Wraps a Google ID token that Gson maps to the key id_token.
 */
package vn.evtaria.riki._re.domain.entities.login

import com.google.gson.annotations.SerializedName

data class IDTokenGoogle(
    @SerializedName("id_token")
    val idToken: String
)
