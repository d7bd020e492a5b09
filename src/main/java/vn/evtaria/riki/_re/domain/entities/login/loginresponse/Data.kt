/*
 * Carries the access token from a login reply, which is null when absent.
 */
package vn.evtaria.riki._re.domain.entities.login.loginresponse

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("access_token")
    val accessToken: String?
)
