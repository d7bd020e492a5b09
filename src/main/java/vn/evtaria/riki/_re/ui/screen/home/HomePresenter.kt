/*
 * Drives the home screen: tab selection and three background requests for the unread-notification
 * dot, the user profile and the push token. Each request parses the body with Gson inside
 * parseJSONSafety and runs its success block through handleCode with the parsed status; every
 * onFailure is empty, so network errors leave the view untouched. pageScreenInitialized routes
 * through changePageTo, so the start tab and a later tab change update the view the same way.
 */
package vn.evtaria.riki._re.ui.screen.home

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.Status
import vn.evtaria.riki._re.domain.entities.login.FCMToken
import vn.evtaria.riki._re.domain.entities.notifications.NotificationsResponses
import vn.evtaria.riki._re.domain.entities.personal.UserInfoResponse

class HomePresenter : HomeContract.Presenter<HomeContract.View>() {

    companion object {
        /**
         * Home opens on the online tab.
         */
        const val POSITION_TAB_DEFAULT = 2
    }

    /**
     * Reads the first page of notifications; any unseen one shows the dot. Failures of this
     * background check are not shown.
     */
    override fun checkStateNotification() {
        // Only page 0 is read, so unseen notifications beyond the first page do not set the dot.
        AppRetrofit.remoteDBProtocols.getNotifications(0).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var result: NotificationsResponses? = null
                parseJSONSafety {
                    val json = JSONObject(response.body()?.string() ?: "")
                    result = Gson().fromJson(json.toString(), object : TypeToken<NotificationsResponses>() {}.type)
                }
                handleCode(result?.status, {
                    // A null response, data or list gives false, which reports no unread
                    // notification.
                    val hasNonRead = result?.data?.listNotifications?.any { it.seen == 0 } ?: false
                    view?.setStateHasNotificationNonRead(hasNonRead)
                })
            }
        })
    }

    override fun changePageTo(positionTab: Int) {
        // The pager and the selected state get the same index, pager first.
        view?.setTab(positionTab)
        view?.setStateSelectedAt(positionTab)
    }

    override fun pageScreenInitialized() {
        changePageTo(POSITION_TAB_DEFAULT)
    }

    override fun requestUserInformation() {
        AppRetrofit.remoteDBProtocols.requestUserInformation().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var result: UserInfoResponse? = null
                parseJSONSafety {
                    val json = JSONObject(response.body()?.string() ?: "")
                    result = Gson().fromJson(json.toString(), object : TypeToken<UserInfoResponse>() {}.type)
                }
                handleCode(result?.status, {
                    // Nothing reaches the view when the data is null.
                    result?.data?.let { view?.saveUserData(it) }
                })
            }
        })
    }

    override fun requestSaveFCMToken(fcmToken: String) {
        AppRetrofit.remoteDBProtocols.saveFCMToken(FCMToken(fcmToken)).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var status: Status? = null
                parseJSONSafety {
                    // Only the status object is read; optJSONObject gives null when it is missing,
                    // and Gson returns null for a null string, so status then stays null.
                    val json = JSONObject(response.body()?.string() ?: "").optJSONObject("status")
                    status = Gson().fromJson(json?.toString(), Status::class.java)
                }
                handleCode(status, {
                    view?.saveFCMTokenSuccess()
                })
            }
        })
    }
}
