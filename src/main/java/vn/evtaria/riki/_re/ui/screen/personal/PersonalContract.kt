/*
 * Declares the personal screen's view and presenter pair: the view shows or opens user data and
 * logs out, while the presenter requests logout, user information (optionally reloaded) and info
 * clicks.
 */
package vn.evtaria.riki._re.ui.screen.personal

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.personal.UserData

interface PersonalContract {
    interface View : IBaseView {

        fun moveToUserInfoScreen(userData: UserData?)

        fun bindDataUser(userData: UserData)

        fun logOut()
    }

    abstract class Presenter<V : View?> : BasePresenter<V>() {
        abstract fun requestLogout()
        abstract fun requestUserInformation(reload: Boolean = false)
        abstract fun userInfoClicked()
    }
}
