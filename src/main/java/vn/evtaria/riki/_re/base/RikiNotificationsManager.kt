/*
 * Builds and posts the media-style playback notification tied to a MediaSessionCompat.
 * Construction starts an asynchronous Glide load of the large-icon bitmap and, on Android O and
 * later, registers a notification channel. The two create methods differ only in their second
 * action (Play or Pause), and each stores the NotificationData it is given. notifyStatePlay and
 * notifyStatePause rebuild from that stored data and repost under one fixed id, so a create call
 * must come first for the title and text to appear.
 */
package vn.evtaria.riki._re.base

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.Action
import androidx.core.app.NotificationCompat.Builder
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import vn.evtaria.riki.R
import vn.evtaria.riki._re.domain.entities.NotificationData
import vn.evtaria.riki._re.ui.screen.MainActivity

/**
 * Needs the session whose token is attached to MediaStyle, so that the media buttons and system
 * media controls act on that session.
 */
class RikiNotificationsManager(
    private val context: Context,
    private val mediaSessionCompat: MediaSessionCompat
) {

    companion object {
        /**
         * Both notify methods post under this id, so each post replaces the shown notification
         * instead of adding a second one.
         */
        const val NOTIFICATION_ID = 96

        /**
         * Set as the Intent action on the Stop button's PendingIntent, which targets VideoService.
         */
        const val RIKI_ACTION_STOP = "ACTION_STOP"

        /**
         * The channel created in init and used by both builders on Android O and later.
         */
        const val CHANEL_ID = "chanelID"
    }

    /**
     * API 23 and later use the typed getSystemService lookup; older versions fall back to the
     * string key plus a cast.
     */
    private var notificationManager: NotificationManager =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getSystemService(
            NotificationManager::class.java
        ) else context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

    /**
     * Stays null until Glide's onResourceReady runs, so a notification built before the load
     * finishes has no large icon.
     */
    private var bitmap: Bitmap? = null

    init {
        // For a 64 px system height, the override is (64 * 1.32).toInt() = 84 wide by 64 high.
        val sizeLargeIcon =
            context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height)
        // Large icon is loaded 1.32 times wider than the system large icon height
        Glide.with(context).asBitmap().load(R.drawable.image_background_top1)
            .override((sizeLargeIcon * 1.32).toInt(), sizeLargeIcon)
            .into(object : CustomTarget<Bitmap>() {
                // Nothing is released on clear; the field keeps the last loaded bitmap.
                override fun onLoadCleared(placeholder: Drawable?) = Unit
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Only later builds see this bitmap; a notification already posted keeps its
                    // old icon until it is rebuilt and reposted.
                    bitmap = resource
                }
            })

        // Channels exist only from Android O; older versions use the channel-less Builder in the
        // create methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val idChanel: String = CHANEL_ID
            val nameChanel: String = "nameChanelNotifications"
            val description = "RikiChanelNotifications"
            // Low importance posts the notification without sound.
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(idChanel, nameChanel, importance)
            channel.description = description
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Last data passed to a create method; it is null until the first create call, and the notify
     * methods reuse it.
     */
    private var data : NotificationData? = null

    /**
     * Builds the notification whose second action sends ACTION_PLAY through MediaButtonReceiver to
     * the media session.
     */
    fun createNotificationPlay(_data : NotificationData?): Notification {

        // Saved so that a later notifyStatePlay or notifyStatePause can rebuild with the same
        // title and text.
        data = _data

        val intentMainLaunch = Intent(context, MainActivity::class.java)
        // Tapping the notification body opens MainActivity.
        val mainLaunchPendingIntent = PendingIntent.getActivity(context, 0, intentMainLaunch, PendingIntent.FLAG_IMMUTABLE)

        val intentStop = Intent(context, VideoService::class.java)
        intentStop.action = RIKI_ACTION_STOP
        // With FLAG_UPDATE_CURRENT and request code 0, repeated calls reuse a single PendingIntent
        // for this Intent instead of creating new ones.
        val stopPendingIntent = PendingIntent.getService(
            context, 0, intentStop,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Compact view indices 0, 1 and 2 are Previous, Play and Next in the order they are added;
        // Stop, at index 3, shows only in the expanded view.
        val builder = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Builder(context, CHANEL_ID)
        } else {
            Builder(context)
        }.setContentTitle(_data?.title).setContentText(_data?.content)
            .setSmallIcon(R.drawable.icon_noti)
            .setLargeIcon(bitmap)
            .setContentIntent(mainLaunchPendingIntent).setShowWhen(false).setColorized(false)
            .setStyle(
                MediaStyle().setMediaSession(mediaSessionCompat.sessionToken)
                    .setShowActionsInCompactView(0, 1, 2)
            )
            .addAction(
                Action(
                    R.drawable.exo_icon_previous,
                    "Previous",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS.toLong()
                    )
                )
            )
            .addAction(
                Action(
                    R.drawable.exo_icon_play,
                    "Play",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_PLAY.toLong()
                    )
                )
            )
            .addAction(
                Action(
                    R.drawable.exo_icon_next,
                    "Next",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT.toLong()
                    )
                )
            )
            .addAction(
                Action(
                    R.drawable.icon_cancel_noti,
                    "Stop",
                    stopPendingIntent
                )
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // Priority governs ranking only before Android O; from O onward the channel's importance
        // applies instead.
        builder.priority = NotificationCompat.PRIORITY_DEFAULT
        return builder.build()
    }

    /**
     * Same as createNotificationPlay except that the second action sends ACTION_PAUSE, so compact
     * indices 0, 1 and 2 are Previous, Pause and Next.
     */
    fun createNotificationPause(_data : NotificationData?): Notification {

        data = _data

        val intentMainLaunch = Intent(context, MainActivity::class.java)
        val mainLaunchPendingIntent = PendingIntent.getActivity(context, 0, intentMainLaunch, PendingIntent.FLAG_IMMUTABLE)

        val intentStop = Intent(context, VideoService::class.java)
        intentStop.action = RIKI_ACTION_STOP
        val stopPendingIntent = PendingIntent.getService(
            context, 0, intentStop,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Builder(context, CHANEL_ID)
        } else {
            Builder(context)
        }
            .setContentTitle(_data?.title)
            .setContentText(_data?.content)
            .setSmallIcon(R.drawable.icon_noti)
            .setLargeIcon(bitmap)
            .setContentIntent(mainLaunchPendingIntent)
            .setShowWhen(false)
            .setColorized(false)
            .setStyle(
                MediaStyle().setMediaSession(mediaSessionCompat.sessionToken)
                    .setShowActionsInCompactView(0, 1, 2)
            )
            .addAction(
                Action(
                    R.drawable.exo_icon_previous,
                    "Previous",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS.toLong()
                    )
                )
            )
            .addAction(
                Action(
                    R.drawable.exo_icon_pause,
                    "Pause",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_PAUSE.toLong()
                    )
                )
            )
            .addAction(
                Action(
                    R.drawable.exo_icon_next,
                    "Next",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT.toLong()
                    )
                )
            )
            .addAction(
                Action(
                    R.drawable.icon_cancel_noti,
                    "Stop",
                    stopPendingIntent
                )
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.priority = NotificationCompat.PRIORITY_DEFAULT
        return builder.build()
    }

    fun notifyStatePlay() {
        // Reposting under NOTIFICATION_ID swaps the shown notification to the Play-action variant
        // without changing its text.
        notificationManager.notify(NOTIFICATION_ID, createNotificationPlay(data))
    }

    fun notifyStatePause() {
        // Swaps the shown notification to the Pause-action variant, reusing the stored data.
        notificationManager.notify(NOTIFICATION_ID, createNotificationPause(data))
    }
}
