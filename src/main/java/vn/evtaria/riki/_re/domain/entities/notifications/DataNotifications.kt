/*
 * Wraps the nullable notification list that Gson reads from the "notifications" key.
 */
package vn.evtaria.riki._re.domain.entities.notifications

import com.google.gson.annotations.SerializedName

data class DataNotifications(
    @SerializedName("notifications")
    val listNotifications: List<Notification>?
)
