/*
 * Pairs the forgot-password view with a presenter that is given an email for requestOTP and calls
 * requestSuccessed on the view.
 */
package vn.evtaria.riki._re.ui.screen.forgot

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.IOnBackPressed

interface ForgotContract {
    interface View : IBaseView, IOnBackPressed {
        fun requestSuccessed()

    }

    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun requestOTP(email: String)
    }
}
