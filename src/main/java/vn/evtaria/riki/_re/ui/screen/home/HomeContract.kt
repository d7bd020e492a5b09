/*
 * Defines the home screen's view/presenter contract. The View handles the unread-notification
 * state, tab selection, storing user data and confirming that the FCM token was saved. The
 * Presenter extends BasePresenter bound to that View and declares the requests that drive those
 * callbacks.
 */
package vn.evtaria.riki._re.ui.screen.home

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.IAppBar
import vn.evtaria.riki._re.domain.entities.personal.UserData

interface HomeContract {
    interface View : IBaseView, IAppBar {
        fun setStateHasNotificationNonRead(state: Boolean)

        fun setStateSelectedAt(positionTab: Int)

        fun setTab(positionTab: Int)

        fun saveUserData(userData: UserData)

        fun saveFCMTokenSuccess()
    }

    /**
     * The generic bound lets a concrete presenter be typed against any View that implements this
     * contract.
     */
    abstract class Presenter<V : View> : BasePresenter<V>() {

        abstract fun checkStateNotification()

        abstract fun changePageTo(positionTab: Int)

        abstract fun pageScreenInitialized()

        abstract fun requestUserInformation()

        abstract fun requestSaveFCMToken(fcmToken: String)
    }
}
