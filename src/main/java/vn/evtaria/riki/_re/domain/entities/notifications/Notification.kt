/*
 * One Gson-mapped notification, where every field may be null.
 */
package vn.evtaria.riki._re.domain.entities.notifications

import com.google.gson.annotations.SerializedName

data class Notification(
    val id: Int?,
    val title: String?,
    val body: String?,
    val category: String?,
    val payloads: Payload?,
    var seen: Int?,
    var completed: Int?,
    @SerializedName("create_at")
    val createAt: String?,
)
