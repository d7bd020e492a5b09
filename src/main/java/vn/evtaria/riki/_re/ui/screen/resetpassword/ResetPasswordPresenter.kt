/*
 * Sends a password reset request and reports the result to the view. Success is decided by the
 * status code in the parsed body, not by the HTTP code, and the loading view is hidden on every
 * response before the outcome is shown; transport failures go to handleFailureWhenPost.
 */
package vn.evtaria.riki._re.ui.screen.resetpassword

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.login.resetpassword.ResetPassword
import vn.evtaria.riki._re.domain.entities.login.resetpassword.ResetResponse

class ResetPasswordPresenter : ResetPasswordContract.Presenter<ResetPasswordContract.View>() {
    override fun requestResetPassword(resetPassword: ResetPassword) {
        view?.displayLoadingView(true)
        AppRetrofit.remoteDBProtocols.requestResetPassword(resetPassword).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenPost(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Shown when the body gives no status message.
                val error = "Đã xảy ra lỗi :("
                var data: ResetResponse? = null
                // If parsing does not assign data, the else branch shows the fallback text.
                parseJSONSafety {
                    val body = JSONObject(response.body()?.string() ?: "")
                    data = Gson().fromJson(body.toString(), object : TypeToken<ResetResponse>() {}.type)
                }
                view?.displayLoadingView(false)
                // Success is judged by the status code inside the body, like the OTP request.
                if (data?.status?.code == 200) {
                    // The server message is shown only when present, and resetPasswordSuccessed
                    // runs either way.
                    data?.status?.message?.let { view?.showAlertNotification(it, true) }
                    view?.resetPasswordSuccessed()
                } else {
                    view?.showAlertNotification(data?.status?.message ?: error)
                }
            }
        })
    }
}
