/*
 * Routes two broadcast actions to an optional handler. The has-notification action triggers a bare
 * callback. The comment action unpacks its extras into a notification that carries title, body,
 * image and four comment ids. A handler must be attached through setFCMHandler before a broadcast
 * arrives, or both branches do nothing.
 */
package vn.evtaria.riki._re.base.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.domain.entities.fcm.FCMDataComment
import vn.evtaria.riki._re.domain.entities.fcm.FCMNotification

class FCMReceiver : BroadcastReceiver() {

    private var iFCMHandler: IFCMHandler? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored, and a comment intent that has no extras is dropped.
        when (intent.action) {
            Constant.INTENT_FCM_HAS_NOTIFICATION -> {
                iFCMHandler?.fcmNotifyHasNotification()
            }
            Constant.INTENT_FCM_DATA_NOTIFICATION_COMMENT -> {
                intent.extras?.let { handleDataFCMComment(it) }
            }
        }
    }

    /**
     * Returns this receiver so the call can be chained.
     */
    fun setFCMHandler(iFCMHandler: IFCMHandler) : FCMReceiver {
        this.iFCMHandler = iFCMHandler
        return this
    }

    private fun handleDataFCMComment(bundle: Bundle) {
        val fcm = FCMNotification<FCMDataComment>(
            bundle.getString(Constant.NOTI_CMT_TITLE),
            bundle.getString(Constant.NOTI_CMT_BODY),
            bundle.getString(Constant.NOTI_CMT_IMAGE),
            FCMDataComment(
                bundle.getString(Constant.NOTI_CMT_ID_PART),
                bundle.getString(Constant.NOTI_CMT_ID_COURSE),
                bundle.getString(Constant.NOTI_CMT_ID_TOPIC),
                bundle.getString(Constant.NOTI_CMT_ID_PARENT)
        ))
        iFCMHandler?.fcmPushInternalNotificationComment(fcm)
    }
}
