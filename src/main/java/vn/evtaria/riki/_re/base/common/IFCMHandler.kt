/*
 * Receives the two callbacks that FCMReceiver dispatches: a parsed comment notification and a bare
 * has-notification signal.
 */
package vn.evtaria.riki._re.base.common

import vn.evtaria.riki._re.domain.entities.fcm.FCMDataComment
import vn.evtaria.riki._re.domain.entities.fcm.FCMNotification

interface IFCMHandler {
    fun fcmPushInternalNotificationComment(fcmNotification: FCMNotification<FCMDataComment>)
    fun fcmNotifyHasNotification()
}
