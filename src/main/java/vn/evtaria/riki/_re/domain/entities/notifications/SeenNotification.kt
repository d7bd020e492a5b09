/*
 * Holds one nullable notification id, named in snake_case without a SerializedName annotation.
 */
package vn.evtaria.riki._re.domain.entities.notifications

data class SeenNotification(
    val id_notification: Int?
)
