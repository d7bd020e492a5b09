/*
 * Shows a list of notifications in a RecyclerView, each row with a title, body, relative time,
 * unread dot and completed label. The hosting screen supplies the list through setData and a click
 * handler through setOnItemClickCallback, and both calls return the adapter for chaining. Each
 * holder remembers the notification it last bound, and its click listener hides the dot and passes
 * that notification to the callback.
 */
package vn.evtaria.riki._re.ui.screen.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.compareWithTime
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.notifications.Notification
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class NotificationsAdapter : RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder>() {
    private var listNotifications: List<Notification>? = null
    /**
     * Defaults to a no-op, so clicks made before a callback is set do nothing.
     */
    private var itemClickCallback: (Notification?) -> Unit = {}

    /**
     * A null list counts as empty, so nothing is drawn until setData receives a list.
     */
    override fun getItemCount() = listNotifications?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        return NotificationsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: NotificationsViewHolder, position: Int) {
        holder.bindData(listNotifications?.get(position))
    }

    fun setData(listNotifications: List<Notification>?): NotificationsAdapter {
        this.listNotifications = listNotifications
        notifyDataSetChanged()
        return this
    }

    fun setOnItemClickCallback(itemClickCallback: (Notification?) -> Unit): NotificationsAdapter {
        this.itemClickCallback = itemClickCallback
        return this
    }

    /**
     * Acts only when the given notification and its completed field are non-null. The first list
     * item with the same id is marked completed and redrawn, and the function then returns, so any
     * later match is left untouched.
     */
    fun notifyItemFlashcardCompleted(notification: Notification?) {
        notification?.let { clickedNotification ->
            clickedNotification.completed?.let { completed ->
                listNotifications?.forEachIndexed { index, item ->
                    if (item.id == clickedNotification.id) {
                        listNotifications?.get(index)?.completed = 1
                        notifyItemChanged(index)
                        return@notifyItemFlashcardCompleted
                    }
                }
            }
        }
    }

    inner class NotificationsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Updated on every bind because recycled holders show different rows; the click listener
         * reads it at click time.
         */
        private var notification: Notification? = null

        init {
            itemView.setOnSingleClickListener {
                // Hides the dot at once without changing the item's seen field, so a later rebind
                // shows it again unless seen has become 1.
                itemView.findViewById<View>(R.id.circlePinkNotification).visibility = View.INVISIBLE
                itemClickCallback.invoke(notification)
            }
        }

        fun bindData(notification: Notification?) {
            this.notification = notification
            itemView.findViewById<RikiTextView>(R.id.titleItemNotification).text = notification?.title
            itemView.findViewById<RikiTextView>(R.id.bodyItemNotification).text = notification?.body
            itemView.findViewById<RikiTextView>(R.id.timeItemNotification).text = notification?.createAt?.compareWithTime(System.currentTimeMillis())

            // A null seen value also counts as unread, so the dot is shown.
            if (notification?.seen != 1) {
                itemView.findViewById<View>(R.id.circlePinkNotification).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.circlePinkNotification).visibility = View.INVISIBLE
            }
            itemView.findViewById<RikiTextView>(R.id.textCompleted).visibility = if (notification?.completed == 1) View.VISIBLE else View.INVISIBLE
        }
    }
}
