/*
 * Checks the email's shape locally, then sends the registration through Retrofit's asynchronous
 * enqueue and turns the reply into view calls. The loading view is switched on only once the email
 * passes, and every reply path switches it off again. Success needs both a 200 status code and a
 * non-empty access token, which is handed to the view after a fixed delay.
 */
package vn.evtaria.riki._re.ui.screen.register

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Response
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.login.AccountRegister
import vn.evtaria.riki._re.domain.entities.login.loginresponse.LoginResponse
import vn.evtaria.riki._re.ui.screen.login.LoginContract

class RegisterPresenter : RegisterContract.Presenter<RegisterContract.View>() {

    override fun requestRegister(accountRegister: AccountRegister) {
        /*
        check valid account
         */
        if (checkValidAccount(accountRegister)) {
            view?.displayLoadingView(true)
            AppRetrofit.remoteDBProtocols.requestRegister(
                accountRegister
            ).enqueue(object : retrofit2.Callback<LoginResponse> {
                // Runs when the request could not be completed, such as with no network, and shows
                // a network error message.
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    view?.showAlertNotification("Đã xảy ra lỗi. Kiểm tra lại mạng!")
                    view?.displayLoadingView(false)
                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    val loginResponse = response.body()

                    when {
                        // With a null body or null status this comparison is false, so the reply
                        // falls through to the else branch.
                        loginResponse?.status?.code == 200 -> {
                            val data = loginResponse.data
                            // A 200 reply with no data, or with a null or empty token, only shows
                            // the server message and counts as a failure.
                            if (data != null && !data.accessToken.isNullOrEmpty()) {
                                view?.displayLogoRiki(false)
                                view?.showAlertNotification(
                                    "${loginResponse.status?.message}",
                                    true
                                )

                                // Finish registration on the main thread after a short delay
                                CoroutineScope(Dispatchers.Main + Job()).launch {
                                    // The loading view stays up during this wait, so the success
                                    // message is seen before the view moves on.
                                    delay(Constant.REGISTER_TIME_DELAY_SUCCESSFULLY)
                                    view?.registerSuccessed(data.accessToken, LoginContract.LOGIN_ACCOUNT)
                                    view?.displayLoadingView(false)
                                    cancel()
                                }
                            } else {
                                view?.showAlertNotification(
                                    "${loginResponse.status?.message}"
                                )
                                view?.displayLoadingView(false)
                            }
                        }

                        else -> {
                            view?.showAlertNotification(
                                "${loginResponse?.status?.message}"
                            )
                            view?.displayLoadingView(false)
                        }
                    }
                }
            })
        } else {
            // A failed check shows a format error and makes no request, and the loading view is
            // never switched on.
            view?.showAlertNotification("Email không đúng định dạng.")
        }
    }

    private fun checkValidAccount(accountRegister: AccountRegister): Boolean {
        return accountRegister.email.contains("@")
                && accountRegister.email.contains(".")
                && accountRegister.email.length >= 5
    }
}
