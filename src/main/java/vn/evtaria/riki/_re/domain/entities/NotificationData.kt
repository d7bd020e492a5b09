/*
 * Immutable pair of non-null title and content strings for a notification.
 */
package vn.evtaria.riki._re.domain.entities

data class NotificationData(
    val title: String,
    val content: String
)
