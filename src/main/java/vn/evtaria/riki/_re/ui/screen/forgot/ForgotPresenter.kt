/*
 * Sends a password-reset OTP request for an email and reports the result to the attached view.
 * requestOTP shows the loading indicator and enqueues the call asynchronously. On a network
 * failure, handleFailureWhenPost takes over. On a response, the raw body is parsed with JSONObject
 * and then Gson into ResetResponse. Status code 200 marks success, and any other code shows the
 * server message. The loading indicator is hidden after every response that arrives.
 */
package vn.evtaria.riki._re.ui.screen.forgot

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Objects
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.login.resetpassword.AccountEmail
import vn.evtaria.riki._re.domain.entities.login.resetpassword.ResetResponse

class ForgotPresenter : ForgotContract.Presenter<ForgotContract.View>() {
    override fun requestOTP(email: String) {
        view?.displayLoadingView(true)
        AppRetrofit.remoteDBProtocols.requestOTP(AccountEmail(email)).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenPost(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val error = "Đã xảy ra lỗi :("
                var data: ResetResponse? = null
                try {
                    // A null body makes requireNonNull throw a NullPointerException, and text that
                    // is not JSON, including an empty body, makes JSONObject throw. Both cases
                    // land in the catch blocks, which show the fallback error and leave data null,
                    // so the status handling is skipped.
                    val body = JSONObject(Objects.requireNonNull(response.body())?.string() ?: "")
                    val resetResponseType = object : TypeToken<ResetResponse>() {}.type
                    data = Gson().fromJson(body.toString(), resetResponseType)
                } catch (ex: NullPointerException) {
                    view?.showAlertNotification(error)
                    view?.displayLoadingView(false)
                    ex.printStackTrace()
                } catch (ex: Exception) {
                    view?.showAlertNotification(error)
                    view?.displayLoadingView(false)
                    ex.printStackTrace()
                }

                data?.let {
                    when (it.status.code) {
                        200 -> {
                            view?.requestSuccessed()
                            // Unlike the non-200 branch, this alert is passed true. A null server
                            // message falls back to the generic error text.
                            view?.showAlertNotification(it.status.message ?: error, true)
                        }
                        else -> view?.showAlertNotification(it.status.message ?: error)
                    }
                }
                // Runs on every response path, including after a parse failure that already hid
                // the indicator.
                view?.displayLoadingView(false)
            }
        })
    }
}
