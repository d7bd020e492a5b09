package vn.evtaria.riki._re.ui.screen.register

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.IOnBackPressed
import vn.evtaria.riki._re.base.common.OnKeyboardChangeListener
import vn.evtaria.riki._re.domain.entities.login.AccountRegister

/**
 * Pairs the register screen's view callbacks with its presenter actions.
 */
interface RegisterContract {
    interface View : IBaseView, IOnBackPressed, OnKeyboardChangeListener {
        fun registerSuccessed(token: String, typeLogin: Int)
    }

    /**
     * The bound on V lets the presenter call registerSuccessed on whatever view it holds.
     */
    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun requestRegister(accountRegister: AccountRegister)
    }
}
