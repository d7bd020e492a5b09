/*
 * Defines the user info screen contract. The presenter changes user info, changes the avatar and
 * resizes bitmaps. The view is told when an info change succeeded and when to show an avatar
 * bitmap.
 */
package vn.evtaria.riki._re.ui.screen.userinfo

import android.graphics.Bitmap

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.personal.UserInfo

interface UserInfoContract {
    interface View : IBaseView {
        fun changeInfoSuccessed()
        fun setAvatar(bitmap: Bitmap)
    }
    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun requestChangeUserInfo(userInfo: UserInfo)
        abstract fun requestChangeAvatar()
        /**
         * The parameter is nullable, so implementations must handle a null bitmap.
         */
        abstract fun resizeBitmap(bitmap: Bitmap?)
    }
}
