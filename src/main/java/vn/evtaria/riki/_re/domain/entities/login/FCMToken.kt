/*
 * Wraps a push-messaging token that Gson writes under the key token.
 */
package vn.evtaria.riki._re.domain.entities.login

import com.google.gson.annotations.SerializedName

data class FCMToken(
    @SerializedName("token")
    val fcmToken: String
)
