/*
 * Shows banners stacked in a FrameLayout: each one slides down, settles back a little, then
 * returns to its starting offset and is removed after three seconds or when tapped. Plain text
 * alerts and FCM notifications share this animation path. clearAlertNotification is the one exit
 * used by both the timer and the tap handler. Animation values are read inside post, so they are
 * computed on a later pass of the message loop, after addView has run.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.layout_fcm_notification.view.*

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.fcm.FCMDataComment
import vn.evtaria.riki._re.domain.entities.fcm.FCMNotification

class AlertNotificationsView : FrameLayout {

    /**
     * The only constructor takes a non-null AttributeSet, so the view is meant to be inflated from
     * XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun pushAlertNotification(content: String, changeColorBackground: Boolean) {
        // Inflating with a null parent drops the root layout params, so the addView below uses
        // FrameLayout defaults.
        val alertView = LayoutInflater.from(context).inflate(R.layout.layout_alert_notification, null)
        val textNotification: RikiTextView = alertView.findViewById(R.id.contentAlert)
        textNotification.text = content
        if (changeColorBackground) {
            alertView.findViewById<View>(R.id.backgroundNotification).setBackgroundColor(
                    ContextCompat.getColor(context, R.color.app_main_color)
            )
        }
        addView(alertView)
        post {
            // The starting translationY is captured so a later clear can slide the banner back to
            // exactly this offset.
            val position = alertView.translationY
            // For example, a hidden-container dimension of 60px and a 24px status bar give an end
            // offset of 84px; with a reduce value of 10px the banner settles at 74px.
            val endPosition = resources.getDimension(R.dimen.main_activity_notification_container_hidden) + Utils.getStatusBarHeight(context)
            val reducePosition = resources.getDimension(R.dimen.main_activity_alert_notifi_coordinate_reduce)
            alertView.setOnSingleClickListener {
                clearAlertNotification(it, position)
            }
            // Slide in, settle back slightly, then slide out after a delay
            alertView
                    .animate()
                    .translationY(endPosition)
                    .setDuration(400)
                    .withEndAction {
                        // Clearing the listener stops any listener left on the view's shared
                        // animator from firing for this second step.
                        alertView.animate().translationY(endPosition - reducePosition).setListener(null).setDuration(200).start()
                        // The three-second timer starts only after the slide-in ends, so the
                        // banner stays up about 3.6s in total, counting the 400ms and 200ms
                        // animations.
                        alertView.postDelayed({
                            clearAlertNotification(alertView, position)
                        }, 3000)
                    }.start()
        }
    }

    fun pushFCMNotification(fcmNotification: FCMNotification<FCMDataComment>, notificationClickedCallback: () -> Unit) {
        val alertView = LayoutInflater.from(context).inflate(R.layout.layout_fcm_notification, null)
        alertView.alpha = 0.95F
        // The image view is made visible only when the URL is non-null and non-empty; otherwise it
        // keeps its visibility from the layout.
        fcmNotification.urlImage?.let {
            if (it.isNotEmpty()) {
                alertView.imageNotification.visibility = View.VISIBLE
                Glide.with(alertView.imageNotification).load(it).into(alertView.imageNotification)
            }
        }
        alertView.textTitle.text = fcmNotification.title
        alertView.textBody.text = fcmNotification.body

        // Unlike plain alerts, FCM banners get explicit full-width params with side and top
        // margins.
        val paramsAlertView = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = resources.getDimensionPixelSize(R.dimen.default_margin_small)
            marginStart = resources.getDimensionPixelSize(R.dimen.default_margin_normal)
            marginEnd = resources.getDimensionPixelSize(R.dimen.default_margin_normal)
        }

        addView(alertView, paramsAlertView)
        post {
            val position = alertView.translationY
            // The small top margin is added to the end offset as well, matching the margin set on
            // the params.
            val endPosition = resources.getDimension(R.dimen.main_activity_notification_container_hidden) + resources.getDimensionPixelSize(R.dimen.default_margin_small) + Utils.getStatusBarHeight(context)
            val reducePosition = resources.getDimension(R.dimen.main_activity_alert_notifi_coordinate_reduce)
            alertView.setOnSingleClickListener {
                clearAlertNotification(it, position)
                // The callback runs right after the slide-out starts, without waiting for the view
                // to be removed.
                notificationClickedCallback.invoke()
            }
            alertView
                    .animate()
                    .translationY(endPosition)
                    .setDuration(400)
                    .withEndAction {
                        alertView.animate().translationY(endPosition - reducePosition).setListener(null).setDuration(200).start()
                        alertView.postDelayed({
                            clearAlertNotification(alertView, position)
                        }, 3000)
                    }.start()
        }
    }

    fun clearAlertNotification(view: View, coordinate: Float) {
        view
                .animate()
                .translationY(coordinate)
                .withEndAction {
                    // Removal waits for the 300ms slide-out to end, so the view stays a child
                    // until then.
                    removeView(view)
                }.setDuration(300).start()
    }

    fun clearAllNotificationsNow() {
        // Removes every banner at once, with no slide-out animation.
        removeAllViews()
    }
}
