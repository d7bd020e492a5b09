/*
 * Handles Firebase Cloud Messaging. A new token is saved to preferences. Each incoming message
 * first broadcasts a "has notification" signal, then for comment pushes broadcasts the comment
 * payload, and finally posts a system notification whose tap opens MainActivity with extras chosen
 * by the click action. When the message carries an image, Glide loads it asynchronously and the
 * notification is posted from Glide's callback, with or without the picture.
 */
package vn.evtaria.riki._re.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.getRikiSharedPreferencesEditor
import vn.evtaria.riki._re.ui.screen.MainActivity

class RikiFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Sent for every message, whatever its click action.
        sendNotifyHasNotification()
        // A message without a notification part has a null click action and gets no comment
        // broadcast.
        if (remoteMessage.notification?.clickAction == Constant.INTENT_ACTION_COMMENT) sendDataNotificationToMainActivity(remoteMessage)
        pushNotification(remoteMessage)
    }

    override fun onNewToken(token: String) {
        // apply writes the token asynchronously; a later token overwrites the stored one.
        this.getRikiSharedPreferencesEditor().putString(Constant.KEY_FCM_TOKEN, token).apply()
    }

    /**
     * Sends an implicit broadcast with no target component, carrying the comment fields for any
     * registered receiver.
     */
    private fun sendDataNotificationToMainActivity(remoteMessage: RemoteMessage) {
        val intent = Intent()
        intent.action = Constant.INTENT_FCM_DATA_NOTIFICATION_COMMENT
        val bundle = Bundle()
        bundle.putString(Constant.NOTI_CMT_TITLE, remoteMessage.notification?.title)
        bundle.putString(Constant.NOTI_CMT_BODY, remoteMessage.notification?.body)
        // With no image URL, toString on the null value stores the text "null" rather than a null
        // extra.
        bundle.putString(Constant.NOTI_CMT_IMAGE, remoteMessage.notification?.imageUrl.toString())
        // Absent data keys yield null, which putString stores as a null extra.
        bundle.putString(Constant.NOTI_CMT_ID_PART, remoteMessage.data[Constant.NOTI_CMT_ID_PART])
        bundle.putString(Constant.NOTI_CMT_ID_COURSE, remoteMessage.data[Constant.NOTI_CMT_ID_COURSE])
        bundle.putString(Constant.NOTI_CMT_ID_TOPIC, remoteMessage.data[Constant.NOTI_CMT_ID_TOPIC])
        bundle.putString(Constant.NOTI_CMT_ID_PARENT, remoteMessage.data[Constant.NOTI_CMT_ID_PARENT])
        intent.putExtras(bundle)
        sendBroadcast(intent)
    }

    private fun sendNotifyHasNotification() {
        val intent = Intent()
        intent.action = Constant.INTENT_FCM_HAS_NOTIFICATION
        sendBroadcast(intent)
    }

    private fun pushNotification(remoteMessage: RemoteMessage) {
        val notification = remoteMessage.notification
        val intent: Intent
        // Comment notifications use the server id; a missing id falls back to 0
        var idNotification: String?
        when (notification?.clickAction) {
            Constant.INTENT_ACTION_COMMENT -> {
                intent = Intent(this, MainActivity::class.java)
                // A non-numeric value here makes the later toInt throw NumberFormatException.
                idNotification = remoteMessage.data[Constant.NOTI_CMT_ID_NOTI]
                val bundle = Bundle()
                bundle.putString(Constant.NOTI_CMT_ID_NOTI, idNotification)
                bundle.putString(Constant.NOTI_CMT_ID_PART, remoteMessage.data[Constant.NOTI_CMT_ID_PART])
                bundle.putString(Constant.NOTI_CMT_ID_COURSE, remoteMessage.data[Constant.NOTI_CMT_ID_COURSE])
                bundle.putString(Constant.NOTI_CMT_ID_TOPIC, remoteMessage.data[Constant.NOTI_CMT_ID_TOPIC])
                bundle.putString(Constant.NOTI_CMT_ID_PARENT, remoteMessage.data[Constant.NOTI_CMT_ID_PARENT])
                intent.putExtras(bundle)
                // If MainActivity is already in the task, the activities above it are finished and
                // this intent is delivered to the existing instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The action lets MainActivity tell the push kinds apart, and it also makes these
                // intents differ from the plain one under Intent equality.
                intent.action = Constant.INTENT_ACTION_COMMENT
            }
            Constant.INTENT_ACTION_FLASHCARD -> {
                val bundle = Bundle()
                // Every flashcard push uses the same fixed id, so a new one replaces the previous
                // notification and its pending intent.
                idNotification = "23"
                bundle.putString(Constant.ID_TOPIC_FLASHCARD, remoteMessage.data[Constant.ID_TOPIC_FLASHCARD])
                intent = Intent(this, MainActivity::class.java)
                intent.putExtras(bundle)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.action = Constant.INTENT_ACTION_FLASHCARD
            }
            Constant.INTENT_ACTION_ADS -> {
                val bundle = Bundle()
                // Every ads push likewise shares one fixed id and replaces the previous ads
                // notification.
                idNotification = "22"
                bundle.putString(Constant.URL_ADS, remoteMessage.data[Constant.URL_ADS])
                intent = Intent(this, MainActivity::class.java)
                intent.putExtras(bundle)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.action = Constant.INTENT_ACTION_ADS
            }
            else -> {
                // Also reached when the click action is null or unrecognised; the intent then has
                // no extras and no action.
                idNotification = "0"
                intent = Intent(this, MainActivity::class.java)
            }
        }

        // The notification's id is the request code, so notifications sharing an intent action keep
        // their own pending intent and extras; one posted again under the same id replaces them.
        val pendingIntent = PendingIntent.getActivity(this, idNotification?.toInt() ?: 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // The same id is passed to the builder and to channel creation, so posts land in the
        // channel created in sendNotification.
        val channelId = resources.getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // setAutoCancel removes the notification once it is tapped.
        val notificationBuilder = NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.logi_riki_online)
            .setContentTitle(notification?.title).setContentText(notification?.body).setAutoCancel(true).setColor(
                ContextCompat.getColor(
                    this,
                    R.color.app_main_color
                )
            ).setSound(defaultSoundUri).setContentIntent(pendingIntent)

        // With an image, the notification is posted from onResourceReady, or without the image from
        // onLoadFailed, asynchronously. Without an image it is posted at once.
        if (notification?.imageUrl != null) {
            // CustomTarget with no size loads the bitmap at its original size.
            Glide.with(this).asBitmap().load(notification.imageUrl).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The bitmap is used both as the large icon and as the expanded big picture.
                    notificationBuilder.setLargeIcon(resource)
                    notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(resource))
                    sendNotification(
                        notificationBuilder,
                        channelId,
                        idNotification?.toInt() ?: 0
                    )
                }

                // A failed image load still posts the notification, only without the picture.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    sendNotification(notificationBuilder, channelId, idNotification?.toInt() ?: 0)
                }

                // Nothing to release here, because the bitmap has already been handed to the
                // builder.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        } else {
            sendNotification(
                notificationBuilder,
                channelId,
                idNotification?.toInt() ?: 0
            )
        }
    }

    /**
     * Posts the built notification under the given id, first making sure its channel exists.
     */
    private fun sendNotification(
        notificationBuilder: NotificationCompat.Builder,
        channelId: String,
        idNotification: Int
    ) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist from Android O onward. Re-creating an existing channel does not change
        // its importance, so IMPORTANCE_HIGH applies only when the channel is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId, resources.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        // Posting with an id that is already showing replaces that notification instead of adding
        // another.
        notificationManager.notify(idNotification, notificationBuilder.build())
    }
}
