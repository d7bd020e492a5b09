/*
 * Declares the notifications screen's view and presenter pair. The presenter loads, pages,
 * refreshes and clears notifications and marks them seen, while the view renders the list, the
 * bottom paging spinner, the empty text and the overall read state.
 */
package vn.evtaria.riki._re.ui.screen.notifications

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.notifications.Notification

interface NotificationsContract {
    interface View: IBaseView {
        fun maybeTransitionScreen(notification: Notification?)
        fun bindDataToRecyclerView(listNotifications: List<Notification>)
        fun notifyClearRecyclerView()
        /**
         * Lets the view insert a page of range items starting at fromPosition instead of rebinding
         * the whole list.
         */
        fun notifyItemNotificationsRangeInserted(fromPosition: Int, range: Int)
        fun showLoadingBottom()
        fun hideLoadingBottom()
        fun hideIconRefresh()
        fun showTextEmptyNotification()
        fun notifyAllNotificationReaded()
        fun notifyHasNotificationNonRead()
    }

    abstract class Presenter<V: View>: BasePresenter<V>() {
        abstract fun requestLoadMoreNotifications()
        abstract fun requestSeenNotification(notification: Notification?)
        abstract fun getCurrentNotificationClicked(): Notification?
        abstract fun requestDataForRecyclerView()
        abstract fun refreshNotifications()
        abstract fun clearListNotifications()
    }
}
