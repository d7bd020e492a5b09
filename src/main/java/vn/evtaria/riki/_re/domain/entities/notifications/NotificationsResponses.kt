/*
 * Top-level response pairing a status with the notification data; both may be null.
 */
package vn.evtaria.riki._re.domain.entities.notifications

import vn.evtaria.riki._re.domain.entities.Status

data class NotificationsResponses(
    val status: Status?,
    val data: DataNotifications?
)
