/*
 * Sends login requests for three credential kinds and relays the outcome to the attached view.
 * Each request turns the loading view on, enqueues an asynchronous Retrofit call, and on response
 * treats status code 200 with a non-empty access token as success; any other outcome shows the
 * server's status message. The view is read through a nullable reference at callback time, so a
 * result arriving after the view is gone updates nothing. Only the account flow checks its input
 * locally before the network call.
 */
package vn.evtaria.riki._re.ui.screen.login

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.login.AccountLogin
import vn.evtaria.riki._re.domain.entities.login.IDTokenGoogle
import vn.evtaria.riki._re.domain.entities.login.TokenFacebook
import vn.evtaria.riki._re.domain.entities.login.loginresponse.LoginResponse

class LoginPresenter: LoginContract.Presenter<LoginContract.View>() {
    override fun requestLogin(accountLogin: AccountLogin) {
        // Validation runs before the loading view is shown, so a rejected email produces only the
        // alert and sends no request.
        if (checkValidAccount(accountLogin)) {
            view?.displayLoadingView(true)
            AppRetrofit.remoteDBProtocols.loginWithAccount(accountLogin).enqueue(object : Callback<LoginResponse?> {
                override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>
                ) {
                    // Retrofit leaves body() null for non-2xx responses, so code is then null and
                    // the else branch shows the alert.
                    val bodyResponse = response.body()
                    val code = bodyResponse?.status?.code
                    val token = bodyResponse?.data?.accessToken
                    // The non-empty check smart-casts token to String for the call below.
                    if (code == 200 && !token.isNullOrEmpty()) {
                        view?.loginSuccessed(token, LoginContract.LOGIN_ACCOUNT)
                        view?.displayLogoRiki(false)
                    } else {
                        view?.showAlertNotification(bodyResponse?.status?.message.toString())
                    }
                    // Runs after either branch, so the loading view is cleared whether or not
                    // login succeeded.
                    view?.displayLoadingView(false)
                }

                override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                    // Unlike the Facebook and Google flows, a failed account request goes through
                    // the shared helper instead of a fixed alert.
                    handleFailureWhenPost(t)
                }
            })
        } else view?.showAlertNotification("Email không đúng định dạng.")
    }

    override fun requestLoginWithFacebook(token: TokenFacebook) {
        view?.displayLoadingView(true)
        AppRetrofit.remoteDBProtocols.loginWithFacebook(token).enqueue(object : Callback<LoginResponse?> {
            override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
                val bodyResponse = response.body()
                val code = bodyResponse?.status?.code
                val token = bodyResponse?.data?.accessToken
                if (code == 200 && !token.isNullOrEmpty()) {
                    view?.loginSuccessed(token, LoginContract.LOGIN_FACEBOOK)
                    view?.displayLogoRiki(false)
                } else {
                    view?.showAlertNotification(bodyResponse?.status?.message.toString())
                }
                view?.displayLoadingView(false)
            }

            override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                // Any transport failure, such as no connectivity or an unreadable response body,
                // lands here with a fixed alert text.
                view?.showAlertNotification("Đã xảy ra lỗi. Kiểm tra lại mạng!")
                view?.displayLoadingView(false)
            }
        })
    }

    override fun requestLoginWithGoogle(token: IDTokenGoogle) {
        view?.displayLoadingView(true)
        AppRetrofit.remoteDBProtocols.loginWithGoogle(token).enqueue(object : Callback<LoginResponse?> {
            override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
                val bodyResponse = response.body()
                val code = bodyResponse?.status?.code
                val token = bodyResponse?.data?.accessToken
                if (code == 200 && !token.isNullOrEmpty()) {
                    view?.loginSuccessed(token, LoginContract.LOGIN_GOOGLE)
                    view?.displayLogoRiki(false)
                } else {
                    view?.showAlertNotification(bodyResponse?.status?.message.toString())
                }
                view?.displayLoadingView(false)
            }

            override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                view?.showAlertNotification("Đã xảy ra lỗi. Kiểm tra lại mạng!")
                view?.displayLoadingView(false)
            }
        })
    }

    private fun checkValidAccount(accountLogin: AccountLogin): Boolean {
        return accountLogin.email.contains("@") && accountLogin.email.contains(".") && accountLogin.email.length >= 5
    }
}
