package vn.evtaria.riki._re.base.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import vn.evtaria.riki._re.domain.entities.fcm.FCMDataComment
import vn.evtaria.riki._re.domain.entities.fcm.FCMNotification

/**
 * Relays the two recognised broadcast actions to the handler; any other action is ignored.
 */
class FCMReceiver : BroadcastReceiver() {

    private var iFCMHandler: IFCMHandler? = null

    /**
     * If setFCMHandler has not been called, both actions are dropped silently.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "INTENT_FCM_NOTIFICATION" -> {
                iFCMHandler?.fcmNotifyHasNotification()
            }
            "INTENT_DATA_FCM_NOTIFICATION_COMMENT" -> {
                intent.extras?.let { handleDataFCMComment(it) }
            }
        }
    }

    fun setFCMHandler(iFCMHandler: IFCMHandler) : FCMReceiver {
        this.iFCMHandler = iFCMHandler
        return this
    }

    /**
     * Missing extras come through as null fields; nothing here checks them.
     */
    private fun handleDataFCMComment(bundle: Bundle) {
        val fcm = FCMNotification<FCMDataComment>(
            bundle.getString("title"),
            bundle.getString("body"),
            bundle.getString("image"),
            FCMDataComment(
                bundle.getString("id_part"),
                bundle.getString("id_course"),
                bundle.getString("id_topic"),
                bundle.getString("id_parent")
        ))
        iFCMHandler?.fcmPushInternalNotificationComment(fcm)
    }
}
