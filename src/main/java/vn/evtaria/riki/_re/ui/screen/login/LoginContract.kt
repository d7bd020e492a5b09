/*
 * Defines the login screen's view and presenter pair: the presenter takes account, Facebook or
 * Google credentials and reports a successful login to the view with the token and one of the
 * three type codes below.
 */
package vn.evtaria.riki._re.ui.screen.login

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.OnKeyboardChangeListener
import vn.evtaria.riki._re.domain.entities.login.AccountLogin
import vn.evtaria.riki._re.domain.entities.login.IDTokenGoogle
import vn.evtaria.riki._re.domain.entities.login.TokenFacebook

interface LoginContract {
    companion object {
        /**
         * Passed as typeLogin so the view can tell which flow produced the token.
         */
        const val LOGIN_ACCOUNT = 601
        const val LOGIN_FACEBOOK = 602
        const val LOGIN_GOOGLE = 603
    }

    interface View : IBaseView, OnKeyboardChangeListener {
        fun loginSuccessed(token: String, typeLogin: Int)
    }

    abstract class Presenter<V : View>: BasePresenter<V>() {
        abstract fun requestLogin(accountLogin: AccountLogin)
        abstract fun requestLoginWithFacebook(token: TokenFacebook)
        abstract fun requestLoginWithGoogle(token: IDTokenGoogle)
    }
}
