package vn.evtaria.riki._re.ui.screen.notifications

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.notifications.Notification
import vn.evtaria.riki._re.domain.entities.notifications.NotificationsResponses
import vn.evtaria.riki._re.domain.entities.notifications.SeenNotification

class NotificationsPresenter : NotificationsContract.Presenter<NotificationsContract.View>() {

    val listNotifications = ArrayList<Notification>()

    private var loadMoreIsBlocking = false

    private var notification: Notification? = null

    override fun requestDataForRecyclerView() {
        view?.bindDataToRecyclerView(listNotifications)
        if (listNotifications.isEmpty()) {
            requestLoadMoreNotifications()
        }
    }

    override fun requestLoadMoreNotifications() {
        // Set before the request and checked here so only one page load runs at a time.
        if (loadMoreIsBlocking) return
        view?.showLoadingBottom()
        loadMoreIsBlocking = true
        // The offset is the number of items already held. For example, with 20 loaded the next
        // page is asked from 20.
        AppRetrofit.remoteDBProtocols.getNotifications(listNotifications.size).enqueue(object : Callback<ResponseBody>{
            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                // Unblocked, so a later scroll or refresh asks for the page again.
                loadMoreIsBlocking = false
                view?.hideLoadingBottom()
                view?.hideIconRefresh()
                handleFailureWhenGet(error)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.hideLoadingBottom()
                view?.hideIconRefresh()
                presenterScope.launch(Dispatchers.Default + Job()) {
                    var notificationsResponse: NotificationsResponses? = null
                    parseJSONSafety {
                        // A missing body becomes an empty string, which JSONObject rejects with a
                        // JSONException.
                        val jsonResult = JSONObject(response.body()?.string() ?: "")
                        val type = object : TypeToken<NotificationsResponses>() {}.type
                        notificationsResponse = Gson().fromJson<NotificationsResponses>(jsonResult.toString(), type)
                    }
                    val newList = notificationsResponse?.data?.listNotifications
                    if (newList != null && newList.isNotEmpty()) {
                        // The list is the adapter's own, so it changes on the main thread only, next
                        // to the notice the adapter gets of it.
                        launch(Dispatchers.Main + Job()) {
                            // Captured before addAll so the inserted range starts at the old end. For
                            // example, 20 held plus 10 new gives range (20, 10).
                            val oldSize = listNotifications.size
                            listNotifications.addAll(newList)
                            val needNotifyHasNotificationNonRead = checkHasNotificationNonRead()
                            loadMoreIsBlocking = false
                            view?.notifyItemNotificationsRangeInserted(oldSize, newList.size)
                            if (needNotifyHasNotificationNonRead) {
                                view?.notifyHasNotificationNonRead()
                            } else {
                                view?.notifyAllNotificationReaded()
                            }
                        }
                    } else {
                        // An empty or unparsed page keeps loading blocked, so later scrolling
                        // makes no calls until refreshNotifications resets the flag.
                        loadMoreIsBlocking = true
                        if (listNotifications.isEmpty()) {
                            // The empty text appears only when nothing is held and the page parsed
                            // to an empty list. A null list shows nothing.
                            if (newList != null && newList.isEmpty()) launch(Dispatchers.Main + Job()) {
                                view?.showTextEmptyNotification()
                            }
                        }
                    }
                }
            }
        })
    }

    override fun clearListNotifications() {
        listNotifications.clear()
        view?.notifyClearRecyclerView()
    }

    override fun refreshNotifications() {
        // Only the block is cleared; the list is kept, so the request still uses the current size
        // as offset.
        loadMoreIsBlocking = false
        requestLoadMoreNotifications()
    }

    override fun requestSeenNotification(notification: Notification?) {
        // Kept even when null, so getCurrentNotificationClicked returns whatever was last passed
        // in.
        this.notification = notification
        val seenNotification = SeenNotification(notification?.id)
        AppRetrofit.remoteDBProtocols.requestSeenNotification(seenNotification).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenGet(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                presenterScope.launch(Dispatchers.Default + Job()) {
                    parseJSONSafety {
                        val jsonResult = JSONObject(response.body()?.string() ?: "")
                        // Treated as success when the response text contains "200" anywhere.
                        if (jsonResult.toString().contains("200")) {
                            val needShowBadgeImportantWhenRequestSeen = checkHasNotificationNonRead()
                            launch(Dispatchers.Main + Job()) {
                                if (needShowBadgeImportantWhenRequestSeen) {
                                    view?.notifyHasNotificationNonRead()
                                } else {
                                    view?.notifyAllNotificationReaded()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun getCurrentNotificationClicked(): Notification? {
        return notification
    }

    /**
     * Returns true if any held item has seen == 0. An empty list gives false.
     */
    internal fun checkHasNotificationNonRead(): Boolean {
        listNotifications.forEach { notification ->
            if (notification.seen == 0) {
                return true
            }
        }
        return false
    }

}
