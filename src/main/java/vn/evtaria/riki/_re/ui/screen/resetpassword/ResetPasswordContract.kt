/*
 * Pairs a reset-password view that needs only a success callback with a presenter that takes the
 * whole request as one ResetPassword.
 */
package vn.evtaria.riki._re.ui.screen.resetpassword

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.login.resetpassword.ResetPassword

interface ResetPasswordContract {
    interface View : IBaseView {
        fun resetPasswordSuccessed()
    }

    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun requestResetPassword(resetPassword: ResetPassword)
    }
}
